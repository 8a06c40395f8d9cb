package com.ralvidor.darkmatter;

import android.util.Log;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class JSONHelper {
    public final static String TINYJSON_NULL = "null";
    public final static String JSON_NULL = "_B$_nul_A$_";
    /**
     * JSONHelper creates a JSONObject string given an instance of a class
     * Basic (non-static) class variables will be converted to Strings with this action
     * @param obj - Instance of an object you wish to create a JSON String from
     * @return - JSONObject string normal (no indentation per level)
     */
    public static String Dump(Object obj) {
        // Compact output, with null values written as JSON null.
        return Dump(obj, false, false);
    }

    /**
     * JSONHelper creates a JSONObject string given an instance of a class
     * Basic (non-static) class variables will be converted to Strings with this action
     * @param obj           - Instance of an object you wish to create a JSON String from
     * @param prettyPrint   - Determines whether or not pretty print should be used
     *                        Pretty print : return formatted string given a prettyprint of true
     * @return              - JSONObject string, indented when prettyPrint is true
     */
    public static String Dump(Object obj, boolean prettyPrint) {
        return Dump(obj, prettyPrint, false);
    }

    /**
     * JSONHelper creates a JSONObject string given an instance of a class
     * Basic (non-static) class variables will be converted to Strings with this action
     * @param obj           - Instance of an object you wish to create a JSON String from
     * @param prettyPrint   - Determines whether or not pretty print should be used
     *                        Pretty print : return formatted string given a prettyprint of true
     * @param hideNulls     -   whether or not null values should be hidden
     *                          true - null value will not be put in JSON
     *                          false - null value will be represented with the word null
     * @return              - JSONObject string, indented when prettyPrint is true
     */
    @SuppressWarnings("rawtypes")
    public static String Dump(Object obj, boolean prettyPrint, boolean hideNulls) {
        DarkMatter.Log(Log.DEBUG, "JSONHelper.Dump", "", null);

        // Stays empty when obj is null or pretty printing fails.
        String jsonObject = "";

        if (obj != null) {
            if (obj instanceof List) {
                JSONArray arrayObject = constructJSONArray(obj, hideNulls);

                if (prettyPrint) {
                    // toString with an indent declares a checked JSONException, hence the try; on
                    // failure the result stays the empty string.
                    int spacesToIndentEachLevel = 2;
                    try {
                        jsonObject = arrayObject.toString(spacesToIndentEachLevel);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    jsonObject = arrayObject.toString();
                }
            }
            else if (obj instanceof Map) {
                JSONObject dJsonObject = constructJSON(obj, hideNulls);

                if (prettyPrint) {
                    int spacesToIndentEachLevel = 2;
                    try {
                        jsonObject = dJsonObject.toString(spacesToIndentEachLevel);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    jsonObject = dJsonObject.toString();
                }
            }
            else {
                JSONObject dJsonObject = DumpJSON(obj, hideNulls);
                if (prettyPrint) {
                    int spacesToIndentEachLevel = 2;
                    try {
                        jsonObject = dJsonObject.toString(spacesToIndentEachLevel);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    jsonObject = dJsonObject.toString();
                }
            }

            if (!hideNulls) {
                // Null values were written as the quoted JSON_NULL placeholder string, so swapping
                // the quoted placeholder for a bare null restores real JSON nulls. Any genuine
                // string value equal to JSON_NULL is turned into null here as well.
                jsonObject = jsonObject.replace("\"" + JSON_NULL + "\"", TINYJSON_NULL);
            }
        }

        return jsonObject;
    }

    /**
     * JSONHelper creates a JSONObject given an instance of a class
     * Basic (non-static) class variables will be converted to Strings with this action
     * @param obj           - Instance of an object you wish to create a JSON Object from
     * @return              - Resulting JSONObject
     */
    public static JSONObject DumpJSON(Object obj) {
        // Defaults to hiding nulls, so null fields are left out of the result.
        return DumpJSON(obj,true);
    }

    /**
     * JSONHelper creates a JSONObject given an instance of a class
     * Basic (non-static) class variables will be converted to Strings with this action
     * @param obj           - Instance of an object you wish to create a JSON Object from
     * @param hideNulls     -   whether or not null values should be hidden
     *                          true - null value will not be put in JSON
     *                          false - null value will be represented with the word null
     * @return              - Resulting JSONObject
     */
    @SuppressWarnings("rawtypes")
    public static JSONObject DumpJSON(Object obj, boolean hideNulls) {
        DarkMatter.Log(Log.DEBUG, "JSONHelper.DumpJSON", "", null);

        JSONObject jsonObject = null;

        if (obj != null) {
            if (obj instanceof Map) {
                jsonObject = constructJSON(obj, hideNulls);
            }
            else {
                jsonObject = new JSONObject();
                // Fields come from GetAllFields, so inherited fields are not written; a field of
                // any other object type is written as a nested object.
                List<Field> Fields = GetAllFields(obj.getClass());
                for (Field currField : Fields) {
                    currField.setAccessible(true);
                    try { //try catch block for catching reflection calls
                        Type type = currField.getGenericType();
                        Class<?> currClass = currField.getType();
                        // check to see if this is a type defined by the system
                        if (currClass.equals(String.class)
                                || currClass.isPrimitive()
                                || currClass.isEnum()) {
                            String stringValue = JSON_NULL;
                            Object fieldObj = currField.get(obj);
                            if (fieldObj != null) {
                                stringValue = String.valueOf(fieldObj);
                            } else {
                                if (hideNulls) {
                                    //dont add null objects to JSONObject
                                    continue;
                                }
                            }
                            // Every primitive and enum is stored as its string form, so an int
                            // field holding 5 is written as "5" and an enum as its constant name;
                            // Make and MakeMap parse these strings back.
                            jsonObject.put(currField.getName(), stringValue);
                        } else if (type instanceof ParameterizedType) {
                            ParameterizedType pType = (ParameterizedType) type;
                            Object fieldObj = currField.get(obj);
                            // One type argument is treated as a collection (a List or an
                            // EnumSet) and two as a map. Any other value makes the helper give
                            // null.
                            if (pType.getActualTypeArguments().length == 1) {
                                jsonObject.put(currField.getName(), constructJSONArray(fieldObj, hideNulls));
                            } else if (pType.getActualTypeArguments().length == 2) {
                                jsonObject.put(currField.getName(), constructJSON(fieldObj, hideNulls));
                            }
                        } else if (currField.get(obj) != null) {
                            // Other objects, such as an event's properties, are written field by
                            // field; a null one is left out.
                            jsonObject.put(currField.getName(), DumpJSON(currField.get(obj), hideNulls));
                        }
                    } catch (Exception e) {
                        // A failure on one field is printed and skipped; the remaining fields are
                        // still written.
                        e.printStackTrace();
                    }
                }
            }
        }

        //return the resulting jsonObject
        return jsonObject;
    }

    /**
     * Private Helper function called to construct a JSON Object given a Map
     * @param obj               - Object instance being used to construct a JSON Object
     * @param hideNulls         -   : whether or not null values should be hidden
     *                              true - null value will not be put in JSON
     *                              false - null value will be represented with the word null
     * @return                  - resulting JSON Object (obj itself if it already is one, empty for a List),
     *                            null if obj is none of these and can't be cast as a Map
     */
    @SuppressWarnings("rawtypes")
    private static JSONObject constructJSON(Object obj, boolean hideNulls) {
        DarkMatter.Log(Log.DEBUG, "JSONHelper.constructJSON", "", null);

        JSONObject jsonObject = null;

        // An existing JSONObject is returned as is, not copied, so later changes to the result
        // show in the caller's object.
        if (obj instanceof JSONObject) {
            jsonObject = (JSONObject)obj;
        }
        else {
            jsonObject = new JSONObject();

            // A List yields an empty object here; the log only records it.
            if (obj instanceof List) {
                DarkMatter.Log(Log.DEBUG, "JSONHelper.constructJSON", "Error tried to create a JSON Object with a list should be JSON Array", null);
            } else if (obj instanceof Map) {
                Map mapObj = (Map)obj;
                String keyString = "";

                try {
                    for (Object entry : mapObj.entrySet()) {
                        //keys are stored by their string form
                        keyString = String.valueOf(((Map.Entry) entry).getKey());

                        // Keys that share a string form, such as 1 and "1", land on the same JSON
                        // key and the later entry replaces the earlier one. Values of types not
                        // tested below are dropped.
                        if (((Map.Entry) entry).getValue() != null) {
                            if (((Map.Entry) entry).getValue() instanceof JSONObject) {
                                jsonObject.put(keyString, ((Map.Entry) entry).getValue());
                            } else if (((Map.Entry) entry).getValue() instanceof JSONArray) {
                                jsonObject.put(keyString, ((Map.Entry) entry).getValue());
                            } else if (((Map.Entry) entry).getValue() instanceof String
                                    || ((Map.Entry) entry).getValue().getClass().isPrimitive()
                                    || ((Map.Entry) entry).getValue().getClass().isEnum()
                                    || isBoxedPrimitive(((Map.Entry) entry).getValue().getClass())) {
                                jsonObject.put(keyString, String.valueOf(((Map.Entry) entry).getValue()));
                            } else if (((Map.Entry) entry).getValue() instanceof List) {
                                jsonObject.put(keyString, constructJSONArray(((Map.Entry) entry).getValue(), hideNulls));
                            } else if (((Map.Entry) entry).getValue() instanceof Map) {
                                jsonObject.put(keyString, constructJSON(((Map.Entry) entry).getValue(), hideNulls));
                            }
                        } else {
                            if (!hideNulls) {
                                jsonObject.put(keyString, JSON_NULL);
                            }
                        }
                    }
                } catch (Exception e) {
                    // An exception stops the loop; the entries written so far are kept.
                    e.printStackTrace();
                }
            } else {
                // Anything that is neither a JSONObject, a List nor a Map gives null.
                jsonObject = null;
            }
        }

        return jsonObject;
    }

    /**
     * Helper function called to construct a JSONArray Object given a List
     * @param obj               - Object instance being used to construct a JSONArray Object
     * @param hideNulls         -   : whether or not null values should be hidden
     *                              true - null value will not be put in JSON
     *                              false - null value will be represented with the word null
     * @return                  - resulting JSONArray Object, null if obj can't be cast as a Collection
     */
    public static JSONArray constructJSONArray(Object obj, boolean hideNulls) {
        JSONArray jsonArray = new JSONArray();

        if (obj instanceof Collection) {
            Collection listObj = (Collection)obj;

            try {
                for (Object entry: listObj) {
                    if (entry != null) {
                        if (entry instanceof JSONObject) {
                            jsonArray.put(entry);
                        } else if (entry instanceof JSONArray) {
                            jsonArray.put(entry);
                        }

                        // This is a separate if, not an else-if; JSONObject and JSONArray entries
                        // are skipped below, so they are still added only once. Entries of any
                        // other object type are written field by field.
                        if (entry instanceof String
                                || entry.getClass().isPrimitive()
                                || entry.getClass().isEnum()
                                || isBoxedPrimitive(entry.getClass())) {
                            jsonArray.put(String.valueOf(entry));
                        } else if (entry instanceof List) {
                            jsonArray.put(constructJSONArray(entry, hideNulls));
                        } else if (entry instanceof Map) {
                            jsonArray.put(constructJSON(entry, hideNulls));
                        } else if (!(entry instanceof JSONObject || entry instanceof JSONArray)) {
                            jsonArray.put(DumpJSON(entry, hideNulls));
                        }
                    }
                    else {
                        if (!hideNulls) {
                            // Null entries become the placeholder string, which Dump turns back
                            // into a bare null.
                            jsonArray.put(JSON_NULL);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // Anything that is not a Collection gives null rather than an empty array.
            jsonArray = null;
        }

        return jsonArray;
    }

    /**
     * JSONHelper creates a List<T> of objects where <T> = a specific type (class)
     * @param returnClass   - class of what type T would be
     * @param obj           - JSONArray whose entries fill the list
     * @param <T>           - specific type (class) of List
     * @return              - list of objects of a given type and the values held within
     */
    public static <T> List<T> MakeList(Class<T> returnClass, JSONArray obj) {
        // A null array gives null, not an empty list.
        List<T> genericList = null;

        DarkMatter.Log(Log.DEBUG, "JSONHelper.MakeList", "", null);

        if (obj != null) {
            Object o;
            genericList = new ArrayList<T>();
            for (int i=0; i < obj.length(); i++) {
                try {
                    // A failure on one element skips just that element.
                    o = obj.get(i);
                    // String and Object element classes take the entries as they are; for any
                    // other class each object entry is made into an instance with Make.
                    // JSONObject.NULL equals null, so a JSON null is stored as a Java null rather
                    // than as the sentinel object.
                    if (returnClass.equals(String.class)) {
                        genericList.add(o.equals(null) ? null : (T) o);
                    } else if (returnClass.equals(Object.class)) {
                        // Nested objects and arrays are converted recursively, so the result holds
                        // only Maps, Lists and plain values.
                        if (o.equals(null)) {
                            o = null;
                        } else if (o.getClass().isAssignableFrom(JSONObject.class) || o.getClass().equals(JSONObject.class)) {
                            o = MakeMap(Object.class, (JSONObject) o);
                        } else if (o.getClass().isAssignableFrom(JSONArray.class) || o.getClass().equals(JSONArray.class)) {
                            o = MakeList(Object.class, (JSONArray) o);
                        }

                        genericList.add((T) o);
                    } else if (o instanceof JSONObject) {
                        genericList.add(Make(returnClass, (JSONObject) o));
                    }
                } catch (Exception e) {

                }
            }
        }

        return genericList;
    }

    /**
     * JSONHelper creates a Map of objects defined by <T>, by being passed reference to <T>'s class
     * @param valueClass    - class of what type T would be
     * @param obj           - JSONObject whose keys and values fill the map
     * @param <T>           - specific type (class) of the map values
     * @return              - map of keys to values of the given type
     */
    @SuppressWarnings({"rawtypes", "unchecked"})
    public static <T> Map<String, T> MakeMap(Class<T> valueClass, JSONObject obj) {

        DarkMatter.Log(Log.DEBUG, "JSONHelper.MakeMap", "", null);

        Map genericMap = null;

        // A null input gives null, not an empty map.
        if (obj == null) {
            genericMap = null;
        }
        else {
            Type type = valueClass.getGenericSuperclass();
            genericMap = new HashMap<String, T>();
            Iterator<String> itr = obj.keys();

            try {

				/*
				 * System values (value types we handle)
				 * Strings, boolean, integers, floatingpoints
				 * due to us having to convert the information from String, value types need to be called out explicit
				 */
                if (valueClass.equals(String.class)) {
                    while (itr.hasNext()) {
                        String keyName = itr.next();
                        // optString with a null default gives the string form of any value, so
                        // numbers and booleans arrive as text; a JSON null stays null.
                        genericMap.put(keyName, obj.isNull(keyName) ? null : obj.optString(keyName, null));
                    }
                } else if (valueClass.equals(Byte.class) || valueClass.equals(byte.class)) {
                    String fieldObj;
                    while (itr.hasNext()) {
                        String keyName = itr.next();
                        fieldObj = obj.optString(keyName, null);
                        if (fieldObj != null) {
                            try {
                                // Values outside the byte range, such as "300", fail to parse and
                                // the key is skipped.
                                genericMap.put(keyName, Byte.parseByte(fieldObj));
                            } catch (Exception e) {
                            }
                        }
                    }
                } else if (valueClass.equals(Short.class) || valueClass.equals(short.class)) {
                    String fieldObj;
                    while (itr.hasNext()) {
                        String keyName = itr.next();
                        fieldObj = obj.optString(keyName, null);
                        if (fieldObj != null) {
                            try {
                                genericMap.put(keyName, Short.valueOf(fieldObj));
                            } catch (Exception e) {
                            }
                        }
                    }
                } else if (valueClass.equals(Integer.class) || valueClass.equals(int.class)) {
                    String fieldObj;
                    while (itr.hasNext()) {
                        String keyName = itr.next();
                        fieldObj = obj.optString(keyName, null);
                        if (fieldObj != null) {
                            try {
                                genericMap.put(keyName, Integer.valueOf(fieldObj));
                            } catch (Exception e) {
                            }
                        }
                    }
                } else if (valueClass.equals(Long.class) || valueClass.equals(long.class)) {
                    String fieldObj;
                    while (itr.hasNext()) {
                        String keyName = itr.next();
                        fieldObj = obj.optString(keyName, null);
                        if (fieldObj != null) {
                            try {
                                genericMap.put(keyName, Long.valueOf(fieldObj));
                            } catch (Exception e) {
                            }
                        }
                    }
                } else if (valueClass.equals(Float.class) || valueClass.equals(float.class)) {
                    String fieldObj;
                    while (itr.hasNext()) {
                        String keyName = itr.next();
                        fieldObj = obj.optString(keyName, null);
                        if (fieldObj != null) {
                            try {
                                genericMap.put(keyName, Float.valueOf(fieldObj));
                            } catch (Exception e) {
                            }
                        }
                    }
                } else if (valueClass.equals(Double.class) || valueClass.equals(double.class)) {
                    String fieldObj;
                    while (itr.hasNext()) {
                        String keyName = itr.next();
                        fieldObj = obj.optString(keyName, null);
                        if (fieldObj != null) {
                            try {
                                genericMap.put(keyName, Double.valueOf(fieldObj));
                            } catch (Exception e) {
                            }
                        }
                    }
                } else if (valueClass.equals(Boolean.class) || valueClass.equals(boolean.class)) {
                    String fieldObj;
                    while (itr.hasNext()) {
                        String keyName = itr.next();
                        fieldObj = obj.optString(keyName, null);
                        if (fieldObj != null) {
                            try {
                                genericMap.put(keyName, Boolean.valueOf(fieldObj));
                            } catch (Exception e) {
                            }
                        }
                    }
                } else if (valueClass.equals(Character.class) || valueClass.equals(char.class)) {
                    String fieldObj;
                    while (itr.hasNext()) {
                        String keyName = itr.next();
                        fieldObj = obj.optString(keyName, null);
                        // Only the first character is kept, so "abc" gives 'a'; an empty string
                        // adds no entry.
                        if (fieldObj != null && !fieldObj.isEmpty()) {
                            try {
                                genericMap.put(keyName, fieldObj.charAt(0));
                            } catch (Exception e) {
                            }
                        }
                    }
                } else if (valueClass.isEnum()) {
                    String fieldObj;
                    Object enumObject;
                    while (itr.hasNext()) {
                        String keyName = itr.next();
                        fieldObj = obj.optString(keyName, null);
                        if (fieldObj != null) {
                            try {
                                // The constant is looked up by its exact, case-sensitive name; an
                                // unknown name throws and the key is skipped.
                                enumObject = valueClass.getDeclaredMethod("valueOf", String.class).invoke(null, fieldObj);

                                if (enumObject != null && enumObject instanceof Enum) {
                                    genericMap.put(keyName, enumObject);
                                }
                            } catch (Exception e) {
                            }
                        }
                    }
                } else if (List.class.isAssignableFrom(valueClass)
                        || Map.class.isAssignableFrom(valueClass)) {
                    // The element class is the type argument of the value class's generic
                    // superclass, as in new ArrayList<X>(){}.getClass(). List.class, Map.class or
                    // an argument that is not a Class gives Object.class, so the elements become
                    // nested Maps and Lists.
                    Type[] typeArgs = (type instanceof ParameterizedType) ? ((ParameterizedType) type).getActualTypeArguments() : new Type[0];
                    Class<?> paramClass;
                    if (List.class.isAssignableFrom(valueClass)) {
                        paramClass = (typeArgs.length == 1 && typeArgs[0] instanceof Class) ? (Class) typeArgs[0] : Object.class;
                        while (itr.hasNext()) {
                            String keyName = itr.next();
                            JSONArray fieldObj = obj.optJSONArray(keyName);
                            if (fieldObj != null) {
                                try {
                                    List<?> objectList = MakeList(paramClass, fieldObj);
                                    genericMap.put(keyName, objectList);
                                } catch (Exception e) {
                                }
                            }
                        }
                    } else {
                        paramClass = (typeArgs.length == 2 && typeArgs[1] instanceof Class) ? (Class) typeArgs[1] : Object.class;
                        while (itr.hasNext()) {
                            String keyName = itr.next();
                            JSONObject fieldObj = obj.optJSONObject(keyName);
                            if (fieldObj != null) {
                                try {
                                    Map<String, ?> objectMap = MakeMap(paramClass, fieldObj);
                                    genericMap.put(keyName, objectMap);
                                } catch (Exception e) {
                                }
                            }
                        }
                    }
                } else if (valueClass.equals(JSONObject.class) || valueClass.equals(JSONArray.class)) {
                    while (itr.hasNext()) {
                        String keyName = itr.next();
                        try {
                            genericMap.put(keyName, obj.get(keyName));
                        } catch (Exception e) {

                        }
                    }
                } else if (valueClass.equals(Object.class)) {
                    while (itr.hasNext()) {
                        String keyName = itr.next();

                        Object o;

                        try {
                            o = obj.get(keyName);

                            // JSONObject.NULL equals null, so a JSON null is stored as a Java null
                            // rather than as the sentinel object.
                            if (o.equals(null)) {
                                o = null;
                            } else if (o.getClass().isAssignableFrom(JSONObject.class) || o.getClass().equals(JSONObject.class)) {
                                o = MakeMap(Object.class, (JSONObject)o);
                            } else if (o.getClass().isAssignableFrom(JSONArray.class) || o.getClass().equals(JSONArray.class)) {
                                o = MakeList(Object.class, (JSONArray)o);
                            }

                            genericMap.put(keyName, o);
                        } catch (Exception e) {

                        }
                    }
                } else {
                    while (itr.hasNext()) {
                        String keyName = itr.next();
                        // A key whose value is not an object throws inside the per-key try and is
                        // skipped; the remaining keys are still read.
                        try {
                            JSONObject valueObj = obj.getJSONObject(keyName);
                            genericMap.put(keyName, Make(valueClass, valueObj));
                        } catch (Exception e) {
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return genericMap;
    }

    /**
     * JSONHelper creates an object given a JSONObject and a class to process it as
     * @param returnType    - class that you wish to represent the JSONObject as
     * @param obj           - JSONObject you want converted to an instance of the passed in class
     * @param <T>           - type (class) of the returned instance
     * @return              - Instance of passed in class with values gathered from the JSONObject, null on failure
     */
    @SuppressWarnings({ "rawtypes", "unchecked" })
    public static <T> T Make(Class<T> returnType, JSONObject obj) {
        DarkMatter.Log(Log.DEBUG, "JSONHelper.Make", "", null);
        T typeInst;
        if (obj == null) {
            typeInst = null;
        } else {
            try { //try catch for creation of new instance
                // newInstance needs an accessible no-argument constructor; if it fails, the whole
                // result is null rather than a partly filled object.
                typeInst = returnType.newInstance();
                List<Field> Fields = GetAllFields(returnType);
                for (Field currField : Fields) {
                    currField.setAccessible(true);
                    try { //try catch block for catching on each field conversion
                        Type type = currField.getGenericType();
                        Class<?> currClass = currField.getType();
                        String fieldName = currField.getName();
                        // Only keys present in obj are applied; every other field keeps the value
                        // the constructor gave it.
                        if (obj.has(fieldName)) {
                            if (currClass.equals(String.class)) {
                                // A JSON null leaves the field null rather than the text "null".
                                String fieldObj = obj.isNull(fieldName) ? null : obj.optString(fieldName, null);
                                if (fieldObj != null) {
                                    currField.set(typeInst, fieldObj);
                                }
                            } else if (currClass.isPrimitive()) { //these are System-defined primitives
                                if (currClass.equals(Byte.class) || currClass.equals(byte.class)) {
                                    String fieldObj = obj.optString(fieldName, null);
                                    if (fieldObj != null) {   //only call, if byte is present
                                        try {
                                            // Values outside the byte range, such as "300", fail
                                            // to parse and the field keeps its prior value.
                                            currField.set(typeInst, Byte.parseByte(fieldObj));
                                        } catch (Exception e) {
                                        }
                                    }
                                } else if (currClass.equals(Short.class) || currClass.equals(short.class)) {
                                    String fieldObj = obj.optString(fieldName, null);
                                    if (fieldObj != null) {
                                        try {
                                            currField.set(typeInst, Short.valueOf(fieldObj));
                                        } catch (Exception e) {
                                        }
                                    }
                                } else if (currClass.equals(Integer.class) || currClass.equals(int.class)) {
                                    String fieldObj = obj.optString(fieldName, null);
                                    if (fieldObj != null) {
                                        try {
                                            currField.set(typeInst, Integer.valueOf(fieldObj));
                                        } catch (Exception e) {
                                        }
                                    }
                                } else if (currClass.equals(Long.class) || currClass.equals(long.class)) {
                                    String fieldObj = obj.optString(fieldName, null);
                                    if (fieldObj != null) {
                                        try {
                                            currField.set(typeInst, Long.valueOf(fieldObj));
                                        } catch (Exception e) {
                                        }
                                    }
                                } else if (currClass.equals(Float.class) || currClass.equals(float.class)) {
                                    String fieldObj = obj.optString(fieldName, null);
                                    if (fieldObj != null) {
                                        try {
                                            currField.set(typeInst, Float.valueOf(fieldObj));
                                        } catch (Exception e) {
                                        }
                                    }
                                } else if (currClass.equals(Double.class) || currClass.equals(double.class)) {
                                    String fieldObj = obj.optString(fieldName, null);
                                    if (fieldObj != null) {
                                        try {
                                            currField.set(typeInst, Double.valueOf(fieldObj));
                                        } catch (Exception e) {
                                        }
                                    }
                                } else if (currClass.equals(Boolean.class) || currClass.equals(boolean.class)) {
                                    String fieldObj = obj.optString(fieldName, null);
                                    if (fieldObj != null) {
                                        try {
                                            currField.set(typeInst, Boolean.valueOf(fieldObj));
                                        } catch (Exception e) {
                                        }
                                    }
                                } else if (currClass.equals(Character.class) || currClass.equals(char.class)) {
                                    String fieldObj = obj.optString(fieldName, null);
                                    // Only the first character is kept, so "abc" gives 'a'; an
                                    // empty string leaves the field unchanged.
                                    if (fieldObj != null && !fieldObj.isEmpty()) {
                                        try {
                                            currField.set(typeInst, fieldObj.charAt(0));
                                        } catch (Exception e) {
                                        }
                                    }
                                }
                            } else if (currClass.isEnum()) {
                                Object enumObject = null;
                                String fieldObj = obj.optString(fieldName, null);
                                if (fieldObj != null) {
                                    try {
                                        // The constant is looked up by its exact, case-sensitive
                                        // name; an unknown name throws and the field keeps its
                                        // prior value.
                                        enumObject = currClass.getDeclaredMethod("valueOf", String.class).invoke(null, fieldObj);

                                        if (enumObject != null && enumObject instanceof Enum) {
                                            currField.set(typeInst, enumObject);
                                        }
                                    } catch (Exception e) {
                                    }
                                }
                            }
                            // check to see if this is a generic type or a typed object Map<T>,List<T>
                            // this differs from a normal object in that we have to know the class
                            else if (type instanceof ParameterizedType
                                    && (currClass.isAssignableFrom(List.class)
                                        || currClass.isAssignableFrom(Map.class))) {
                                ParameterizedType pType = (ParameterizedType) type;
                                if (pType.getActualTypeArguments().length == 1) {
                                    JSONArray jArray = obj.optJSONArray(fieldName);
                                    if (jArray != null) {
                                        // element class comes from the field's type argument
                                        Type elementType = pType.getActualTypeArguments()[0];
                                        // A wildcard or nested generic argument is not a Class, so
                                        // it falls back to Object.class and the elements become
                                        // nested Maps and Lists.
                                        Class<?> paramClass = elementType instanceof Class ? (Class<?>) elementType : Object.class;
                                        List returnedObject = MakeList(paramClass, jArray);
                                        if (returnedObject != null) {
                                            try {
                                                currField.set(typeInst, returnedObject);
                                            } catch (Exception e) {
                                            }
                                        }
                                    }
                                } else if (pType.getActualTypeArguments().length == 2) {
                                    JSONObject jObj = obj.optJSONObject(fieldName);
                                    if (jObj != null) {
                                        // A value type that is itself generic, such as List<X>, is
                                        // not a Class, so it falls back to Object.class and the
                                        // values become nested Maps and Lists.
                                        Type valueType = pType.getActualTypeArguments()[1];
                                        Class<?> paramClass = valueType instanceof Class ? (Class<?>) valueType : Object.class;
                                        if (paramClass != null) {
                                            Map<String, ?> returnedObject = MakeMap(paramClass, jObj);
                                            if (returnedObject != null) {
                                                try {
                                                    currField.set(typeInst, returnedObject);
                                                } catch (Exception e) {
                                                }
                                            }
                                        }
                                    }
                                }
                            } else if (currClass.equals(EnumSet.class)) {
                                // EnumSet flags come back from their constant names; the enum
                                // class is the field's type argument.
                                Class enumClass = (Class) ((ParameterizedType) type).getActualTypeArguments()[0];
                                EnumSet flags = EnumSet.noneOf(enumClass);
                                JSONArray jArray = obj.getJSONArray(fieldName);
                                for (int i = 0; i < jArray.length(); i++) {
                                    flags.add(Enum.valueOf(enumClass, jArray.getString(i)));
                                }
                                currField.set(typeInst, flags);
                            } else if (currClass.equals(Object.class)) {
                                // JSONObject.NULL and plain values match neither branch below, so
                                // the field is left unchanged.
                                Object o = obj.get(fieldName);

                                if (o.getClass().isAssignableFrom(JSONObject.class) || o.getClass().equals(JSONObject.class)) {
                                    Object returnedObject = MakeMap(Object.class, (JSONObject) o);

                                    if (returnedObject != null) {
                                        try {
                                            currField.set(typeInst, returnedObject);
                                        } catch (Exception e) {
                                        }
                                    }
                                } else if (o.getClass().isAssignableFrom(JSONArray.class) || o.getClass().equals(JSONArray.class)) {
                                    Object returnedObject = MakeList(Object.class, (JSONArray) o);

                                    if (returnedObject != null) {
                                        try {
                                            currField.set(typeInst, returnedObject);
                                        } catch (Exception e) {
                                        }
                                    }
                                }
                            } else { //normal object, try to make an instance of it
                                JSONObject jObj = obj.optJSONObject(fieldName);
                                if (jObj != null) {
                                    // A nested object is built recursively and needs its own
                                    // no-argument constructor; if that fails the field keeps its
                                    // prior value.
                                    Object returnedObject = Make(currClass, jObj);
                                    if (returnedObject != null) {
                                        try {
                                            currField.set(typeInst, returnedObject);
                                        } catch (Exception e) {
                                        }
                                    }
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } catch (Exception e) {
                // Only failures outside the per-field catch land here, and they discard the
                // instance.
                typeInst = null;
                e.printStackTrace();
            }
        }

        return typeInst;
    }

    /**
     * Private helper method used to gather every non-static field declared directly by a class
     * @param classObj - class you wish to get the fields of (inherited fields are not included)
     * @return - list of non-static fields declared by the passed in class
     */
    private static List<Field> GetAllFields(Class<?> classObj) {
        DarkMatter.Log(Log.DEBUG, "JSONHelper.GetAllFields", "", null);
        List<Field> instanceFields = new ArrayList<Field>();

        // getDeclaredFields covers only this class, so inherited fields are never read or written.
        Field[] declaredFields = classObj.getDeclaredFields();

        for (Field field : declaredFields) {
            int fieldMods = field.getModifiers();
            // Static fields are skipped so constants and shared state stay out of the JSON;
            // transient fields are still included.
            if (!Modifier.isStatic(fieldMods)) {
                instanceFields.add(field);
            }
        }

        return instanceFields;
    }

    /**
     * Values taken from a Map or List are always objects, so getClass().isPrimitive() is never
     * true for them; this check is what lets boxed numbers, booleans and chars be written as
     * strings.
     */
    private static boolean isBoxedPrimitive(Class<?> clazz) {
        DarkMatter.Log(Log.DEBUG, "JSONHelper.isBoxedPrimitive", "", null);
        return clazz.equals(Boolean.class) || clazz.equals(Character.class) ||
                clazz.equals(Byte.class) || clazz.equals(Short.class) ||
                clazz.equals(Integer.class) || clazz.equals(Long.class) ||
                clazz.equals(Float.class) || clazz.equals(Double.class);
    }
}
