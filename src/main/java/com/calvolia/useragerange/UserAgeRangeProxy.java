/*
 * Delivers an age-range lookup result as status and range strings.
 */
package com.calvolia.useragerange;

public interface UserAgeRangeProxy {
    public void UserAgeRangeCallback(String status, String ageRange);
}
