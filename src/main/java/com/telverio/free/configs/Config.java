package com.telverio.free.configs;

public class Config {
    /**
     * Also switches RestClient to FULL HTTP logging. Off unless the setting (system property)
     * telverio.debug is true, so a released build logs no API traffic.
     */
    public static final boolean DEBUG = Boolean.getBoolean("telverio.debug");

    /**
     * The setting (system property) telverio.api.url points the app at another server.
     */
    public static final String API_URL = System.getProperty("telverio.api.url", DEBUG
            ? "https://api2.trivia-service.example/v1.0/" : "https://api2.trivia-service.example/v1.0/");
}
