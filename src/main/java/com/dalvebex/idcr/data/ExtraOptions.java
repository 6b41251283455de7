package com.dalvebex.idcr.data;

/**
 * An extra result image request, written "name" or "name:parameters".
 */
public class ExtraOptions {
    public final String name;
    public final String option;

    public ExtraOptions(String option) {
        this.option = option;
        int colon = option.indexOf(':');
        this.name = colon < 0 ? option : option.substring(0, colon);
    }
}
