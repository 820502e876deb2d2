/*
 * Declares an activity with no members, inheriting everything from CommonActivitySupport.
 */
package com.example.risenstapp.activity;

public class For extends CommonActivitySupport    {
}
