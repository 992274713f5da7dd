package com.albevex.data.json;

/**
 * Marks an object that can be written to and read from JSON.
 */
public interface HasJson {
}
