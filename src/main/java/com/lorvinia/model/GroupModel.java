/*
 * Public-field holder pairing a success flag with a list of NGroup entries.
 */
package com.lorvinia.model;

import java.util.List;

public class GroupModel {
    public boolean success;
    public List<NGroup> groups;
}
