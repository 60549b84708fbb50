/*
 * Seven node shapes, mapped to stored integers 0 through 6 and back. Unknown stored integers read
 * back as RECTANGLE, not as NOBORDER at code 0.
 */
package com.lanlerio.schematicmind.domain;

public enum ShapeType {
    NOBORDER, RECTANGLE, ROUNDEDRECTANGLE, OVAL, CIRCULAR, HEXAGONAL, OCTAGONAL;

    public static int getDatabaseRepresentation(ShapeType e) {
        // Every constant assigns a code, so -1 comes back only if a constant is added without a
        // case; a null argument throws NullPointerException at the switch.
        int i = -1;
        switch (e) {
            case NOBORDER:
                i = 0;
                break;
            case RECTANGLE:
                i = 1;
                break;
            case ROUNDEDRECTANGLE:
                i = 2;
                break;
            case OVAL:
                i = 3;
                break;
            case CIRCULAR:
                i = 4;
                break;
            case HEXAGONAL:
                i = 5;
                break;
            case OCTAGONAL:
                i = 6;
                break;
        }
        return i;
    }

    /**
     * Must mirror getDatabaseRepresentation exactly, or shapes change when read back.
     */
    public static ShapeType getEnumFromDatabase(int databaseInteger) {
        switch (databaseInteger) {
            case 0:
                return NOBORDER;
            case 1:
                return RECTANGLE;
            case 2:
                return ROUNDEDRECTANGLE;
            case 3:
                return OVAL;
            case 4:
                return CIRCULAR;
            case 5:
                return HEXAGONAL;
            case 6:
                return OCTAGONAL;
            // Out-of-range codes fall back to RECTANGLE.
            default:
                return RECTANGLE;
        }
    }
}
