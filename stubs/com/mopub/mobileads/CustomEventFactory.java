/*
 * Stand-in for the MoPub ad server's answer: an ad unit id that names an adapter class is served
 * by a new instance of that class; any other id is not filled (null).
 */
package com.mopub.mobileads;

class CustomEventFactory {
    static <T> T create(String adUnitId, Class<T> type) {
        try {
            Class<?> adapter = Class.forName(adUnitId);
            if (type.isAssignableFrom(adapter)) {
                return type.cast(adapter.getDeclaredConstructor().newInstance());
            }
        } catch (Exception e) {
            // not an adapter class name: no fill
        }
        return null;
    }
}
