/*
 * Immutable inputs for LetterTileLoader, fixed at construction; PhotoLoader.TileInfo extends it.
 */
package com.albevex.base.drawable.avatar.lettertile;

/**
 * What a letter tile shows: the letter comes from displayName, the colour from identifier.
 */
public class LetterTileRequest {

    public final String displayName;

    public final String identifier;

    /**
     * True asks the drawable for a circular tile.
     */
    public final boolean isCircular;

    public LetterTileRequest(String displayName, String identifier, boolean isCircular) {
        this.displayName = displayName;
        this.identifier = identifier;
        this.isCircular = isCircular;
    }
}
