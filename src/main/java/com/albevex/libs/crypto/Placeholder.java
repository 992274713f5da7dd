package com.albevex.libs.crypto;

/** An empty placeholder class. */
public final class Placeholder { }
