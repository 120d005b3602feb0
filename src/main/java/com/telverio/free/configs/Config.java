package com.telverio.free.configs;

public class Config {
    /**
     * Also switches RestClient to FULL HTTP logging.
     */
    public static final boolean DEBUG = true;

    public static final String API_URL = DEBUG
            ? "https://api2.trivia-service.example/v1.0/" : "https://api2.trivia-service.example/v1.0/";
}
