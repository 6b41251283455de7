package com.dalleria.mvaccine.crypto;

// Marker type of the library's components (NpkiCertFinder).
public interface CryptoComponent {
}
