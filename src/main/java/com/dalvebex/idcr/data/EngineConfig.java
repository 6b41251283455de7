package com.dalvebex.idcr.data;

/**
 * Settings the engine reads when it loads its models.
 */
public class EngineConfig {
    /** Licence key issued for the app's package; the engine refuses to load without a valid one. */
    public String licenseKey = "";
}
