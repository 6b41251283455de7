package com.dalleria.oms.auth.notification;

// Hidden-string decoder: a pass-through that returns what it is given (the encoded texts are blank).
public final class NotificationStrings {
    public static String decode(String s) {
        return s;
    }
}
