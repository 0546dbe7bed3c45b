package ru.welvonia.tv;

/**
 * Constantes del build.
 */
public final class BuildConfig {
    // La base del API.
    public static final String API_BASE = "https://api.backend.example";
    public static final int VERSION_CODE = 8;
    public static final String VERSION_NAME = "1.1.6";

    public static final boolean DEBUG = false;
    public static final String BUILD_TYPE = "release";
    public static final String APPLICATION_ID = "ru.welvonia.tv";
}
