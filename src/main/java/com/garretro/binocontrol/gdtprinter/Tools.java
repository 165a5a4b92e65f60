package com.garretro.binocontrol.gdtprinter;

/**
 * Additional helper functions.
 */
public final class Tools {

    /**
     * Converts string as pure digit value.
     * <b>Does not check any string value.</b>
     * Function works as atoi function in C++.
     * If string contains other characters a value is returned until those characters occur.
     * @param string input
     * @return integer
     */
    public static int atoi( String string ) {
        // Empty input throws StringIndexOutOfBoundsException here, since charAt(0) is read before
        // any length check. A leading '+' is not skipped and yields 0.
        int offset = (string.charAt(0) == '-') ? 1 : 0;
        int result = 0;
        char value = 0;
        for( int i = offset; i < string.length(); i++ ) {
            value = string.charAt(i);
            if( '0' <= value && value <= '9' ) {
                // 48 is the code of '0', so '7' becomes 7.
                value -= 48;
                // Long digit strings overflow int silently and wrap around.
                result = 10 * result + value;
            } else {
                break; //As atoi() function does.
            }
        }
        // Negation comes last, so "-12" gives 12 and then -12.
        if( string.charAt(0) == '-' ) result *= -1;
        return result;
    }


    /**
     * Tests wheather the string contains digits only (0...9).
     * @param string input string
     * @return TRUE in case of success.
     */
    static boolean strContainesDigitsOnly( String string ) {
        for( int i = 0; i < string.length(); i++ ) { //for each char in the string.
            if( string.charAt(i) < '0' || string.charAt(i) > '9') {
                return false; // the char is outside the range. Following chars are ignored.
            }
        }
        // An empty string also returns true.
        return true;
    }
}
