package com.studio.main.models;

/**
 * One entry of the Gson list "data" in IptvModel. No field of it is read.
 */
public class DataIptvModel {
}
