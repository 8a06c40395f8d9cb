package com.ralvidor.darkmatter;

/**
 * A dotted numeric version such as "1.0.1". Parts are compared in order as numbers, and missing
 * parts count as 0, so "2" equals "2.0.0".
 */
public class Version implements Comparable<Version> {

    private final int[] parts;

    public Version(String version) {
        String[] text = version.split("\\.");
        parts = new int[text.length];
        for (int i = 0; i < text.length; i++) {
            parts[i] = Integer.parseInt(text[i].trim());
        }
    }

    @Override
    public int compareTo(Version other) {
        int length = Math.max(parts.length, other.parts.length);
        for (int i = 0; i < length; i++) {
            int mine = i < parts.length ? parts[i] : 0;
            int theirs = i < other.parts.length ? other.parts[i] : 0;
            if (mine != theirs) {
                return mine < theirs ? -1 : 1;
            }
        }
        return 0;
    }
}
