package com.telverio.free.configs;

public class Config {
    /**
     * Also switches RestClient to FULL HTTP logging.
     */
    public static final boolean DEBUG = true;

    /**
     * The setting (system property) telverio.api.url points the app at another server.
     */
    public static final String API_URL = System.getProperty("telverio.api.url", DEBUG
            ? "https://api2.trivia-service.example/v1.0/" : "https://api2.trivia-service.example/v1.0/");
}
