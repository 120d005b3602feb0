package com.telverio.free.model;

/**
 * One row of the rank list the API returns; the app does not read its values yet.
 */
public class RankUser {
}
