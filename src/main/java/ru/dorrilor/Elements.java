/*
 * Holds one shared int constant whose value is 10.
 */
package ru.dorrilor;

public class Elements
{
    public static final int GOOGLE_MAP_ACTIVITY_RES_CODE = 10;
}
