/*
 * Public-field group with id, name, description text and its NMember list.
 */
package com.lorvinia.model;

import java.util.List;

public class NGroup {
    public String id;
    public String name;
    public String desc;
    public List<NMember> members;
}
