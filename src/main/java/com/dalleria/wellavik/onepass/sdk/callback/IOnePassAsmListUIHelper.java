package com.dalleria.wellavik.onepass.sdk.callback;

/** The app's own list of authenticators to choose from (set with OnePassManager.setASMListUIHelper). */
public interface IOnePassAsmListUIHelper {
}
