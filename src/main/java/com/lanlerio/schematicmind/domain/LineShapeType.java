/*
 * Two line shapes with conversion to and from stored integers 0 and 1. Any other stored integer
 * reads back as CURVED.
 */
package com.lanlerio.schematicmind.domain;

public enum LineShapeType {
    //When adding new types, make sure to edit getDatabaseRepresentation() and getEnumFromDatabase()
    CURVED, STRAIGHT;

    /**
     * Changing a number here changes how previously stored values read back, so the two methods
     * must stay mirror images.
     */
    public static int getDatabaseRepresentation(LineShapeType e) {
        int i = 0;
        switch (e) {
            case CURVED:
                i = 0;
                break;
            case STRAIGHT:
                i = 1;
                break;
        }
        return i;
    }

    public static LineShapeType getEnumFromDatabase(int databaseInteger) {
        switch (databaseInteger) {
            case 0:
                return CURVED;
            case 1:
                return STRAIGHT;
            default:
                return CURVED;
        }
    }
}
