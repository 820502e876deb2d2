/*
 * Public-field member entry: id, name, type and avatar id, all strings.
 */
package com.lorvinia.model;

public class NMember {
    public String id;
    public String name;
    public String type;
    public String avatarid;

}
