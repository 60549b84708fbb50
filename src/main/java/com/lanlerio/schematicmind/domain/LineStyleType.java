/*
 * Five line styles, mapped to stored integers 0 through 4 and back. Any stored integer outside
 * that range reads back as SOLID. The two methods must stay exact inverses.
 */
package com.lanlerio.schematicmind.domain;

public enum LineStyleType {
    //When adding new types, make sure to edit getDatabaseRepresentation() and getEnumFromDatabase()
    SOLID, ROUND_DOTS, SQUARE_DOTS, DASHES, DASHES_DOTS;


    /**
     * Switching on a null enum throws NullPointerException, so callers must pass a non-null style.
     */
    public static int getDatabaseRepresentation(LineStyleType e) {
        int i = 0;
        switch (e) {
            case SOLID:
                i = 0;
                break;
            case ROUND_DOTS:
                i = 1;
                break;
            case SQUARE_DOTS:
                i = 2;
                break;
            case DASHES:
                i = 3;
                break;
            case DASHES_DOTS:
                i = 4;
                break;
        }
        return i;
    }

    /**
     * Unknown integers fall back to SOLID instead of failing.
     */
    public static LineStyleType getEnumFromDatabase(int databaseInteger) {
        switch (databaseInteger) {
            case 0:
                return SOLID;
            case 1:
                return ROUND_DOTS;
            case 2:
                return SQUARE_DOTS;
            case 3:
                return DASHES;
            case 4:
                return DASHES_DOTS;
            default:
                return SOLID;
        }
    }
}
