// Stand-in for the contact picker library's column filter: which contacts the picker lists.
package com.multiplecontactmodule;

public enum LimitColumn { NONE, EMAIL, PHONE }
