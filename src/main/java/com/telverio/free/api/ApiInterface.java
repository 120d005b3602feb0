package com.telverio.free.api;

/*
Common interface for sending data to remote server
 */
public interface ApiInterface
{
    /*
    prepares an object to be returned via json-request to remote api-server
     */
    String toJson();


} // interface
