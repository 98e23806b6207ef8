package com.zenratra.t;

public class ClassExistence {

    /**
     * Whether the class of that name can be loaded in this app.
     */
    public static boolean checkClass(String className) {
        try {
            Class.forName(className);
            return true;
        } catch (ClassNotFoundException | LinkageError e) {
            return false;
        }
    }
}
