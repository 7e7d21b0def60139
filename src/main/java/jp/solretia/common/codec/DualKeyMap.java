/*
 * Stores key/value pairs in two parallel GrowableArray columns, so entry i is the key at index i
 * paired with the value at index i. Each column's type is fixed at construction. Lookups, puts and
 * removes come in an Object form and a long form, so either kind of column can be used. A put
 * overwrites the value of an existing key or appends a new pair, and a remove deletes both columns
 * at the same index. equals compares maps by their pairs, found by lookup, so index order does not
 * matter.
 */
package jp.solretia.common.codec;

/**
 * equivalent to SparseArray that can handle any type of keys,
 * with a long- or Object-typed key variant.
 */
public class DualKeyMap {

    /**
     * keys and values must stay the same length and aligned by index; every method here that adds
     * or removes touches both arrays together.
     */
    private GrowableArray keys = null;
    private GrowableArray values = null;

    public DualKeyMap(Class keyType, Class valueType) {
        this.keys = new GrowableArray(keyType);
        this.values = new GrowableArray(valueType);
    }

    /**
     * Returns null for a null argument or any argument that is not a DualKeyMap, and equals treats
     * that as not equal.
     */
    private DualKeyMap cast(Object other) {
        return (other instanceof DualKeyMap) ? (DualKeyMap)other : null;
    }

    public void clear() {
        this.keys.clear();
        this.values.clear();
    }

    public boolean containsKey(Object key) {
        return (this.keys.contains(key));
    }

    public boolean containsLong(long key) {
        return (this.keys.containsLong(key));
    }

    /**
     * Removing at the same index in both arrays keeps later pairs aligned. An absent key returns
     * false and changes nothing.
     */
    public boolean remove(Object key) {
        int index = this.keys.indexOf(key);
        if (index < 0) {
            return false;
        }
        this.keys.remove(index);
        this.values.remove(index);

        return true;
    }

    public boolean removeLong(long key) {
        int index = this.keys.indexOfLong(key);
        if (index < 0) {
            return false;
        }
        this.keys.remove(index);
        this.values.remove(index);

        return true;
    }

    public int indexOfLong(long key) {
        return (this.keys.indexOfLong(key));
    }

    /**
     * Example: with key 7 mapped to 42, getLong(7, -1) returns 42 and getLong(8, -1) returns -1.
     */
    public long getLong(long key, long defaultValue) {
        int index = this.indexOfLong(key);
        return ((index < 0) ? defaultValue : this.longValueAt(index));
    }

    public long getLong(Object key, long defaultValue) {
        int index = this.keys.indexOf(key);
        return ((index < 0) ? defaultValue : this.longValueAt(index));
    }

    /**
     * key is already a primitive long, so the null literal resolves to get(long, Object) rather
     * than boxing into the Object overload.
     */
    public Object get(long key) {
        return (this.get(key, null));
    }

    public Object get(long key, Object defaultValue) {
        int index = this.indexOfLong(key);
        return ((index < 0) ? defaultValue : this.valueAt(index));
    }

    public Object get(Object key) {
        return (this.get(key, null));
    }

    public Object get(Object key, Object defaultValue) {
        int index = this.keys.indexOf(key);
        return ((index < 0) ? defaultValue : this.valueAt(index));
    }

    /**
     * The int literal 0 widens to long, so this calls getLong(long, long). A missing key and a
     * stored 0 both return 0, so use containsLong to tell them apart.
     */
    public long getLong(long key) {
        return (this.getLong(key, 0));
    }

    public long getLong(Object key) {
        return (this.getLong(key, 0));
    }

    /**
     * Returns true only when a new pair was appended; for an existing key the value is overwritten
     * in place and false is returned. Example: putLong(5, 1) then putLong(5, 2) returns true, then
     * false, and size() stays 1.
     */
    public boolean putLong(long key, long value) {
        boolean added;
        int index = this.indexOfLong(key);
        if (index >= 0) {
            this.values.setLong(index, value);
            added = false;
        }
        else {
            this.keys.add(key);
            this.values.add(value);
            added = true;
        }

        return added;
    }

    public boolean putLongKey(long key, Object value) {
        boolean added;
        int index = this.indexOfLong(key);
        if (index >= 0) {
            this.values.set(index, value);
            added = false;
        }
        else {
            this.keys.add(key);
            this.values.add(value);
            added = true;
        }

        return added;
    }

    /**
     * Follows the same overwrite-or-append rule as putLong, but keys.indexOf decides which stored
     * key counts as the same key.
     */
    public boolean put(Object key, Object value) {
        boolean added;
        int index = this.keys.indexOf(key);
        if (index >= 0) {
            this.values.set(index, value);
            added = false;
        }
        else {
            this.keys.add(key);
            this.values.add(value);
            added = true;
        }

        return added;
    }

    /**
     * Reports whether the key column is primitive, which decides whether equals reads keys with
     * keyAt or longKeyAt.
     */
    public boolean isLongKeyed() {
        return (this.keys.isPrimitive());
    }

    public boolean isEmpty() {
        return (this.keys.isEmpty());
    }

    public int size() {
        return (this.keys.size());
    }

    public Object keyAt(int i) {
        return (this.keys.get(i));
    }

    public Object valueAt(int i) {
        return (this.values.get(i));
    }

    public long longKeyAt(int i) {
        return (this.keys.getLong(i));
    }

    public long longValueAt(int i) {
        return (this.values.getLong(i));
    }

    @Override
    public boolean equals(Object other) {
        // eq stays false until both passes finish, so every early return reports inequality.
        boolean eq = false;

        DualKeyMap otherMap = this.cast(other);
        if (otherMap != null) {
            // go through this.keys
            for (int i = 0; i < this.size(); ++i) {
                // Each entry is read with the accessor family that matches this map's own key and
                // value columns, then looked up in otherMap.
                if (!this.keys.isPrimitive()) {
                    // this.keys is object typed
                    Object key = this.keyAt(i);
                    if (!otherMap.containsKey(key)) {
                        return eq;
                    }
                    if (!this.values.isPrimitive()) {
                        // if this.values is object typed, fetch and compare values
                        Object value = this.valueAt(i);
                        Object otherValue = otherMap.get(key);
                        // Null-safe comparison: two nulls match, a single null does not, and
                        // otherwise value.equals decides.
                        if ((value == null) != (otherValue == null) || (value != null) && !value.equals(otherValue)) {
                            return eq;
                        }
                    }
                    else {
                        // otherMap.getLong would return 0 for a missing key, but the containsKey
                        // check above has already ruled that out.
                        if (this.longValueAt(i) != otherMap.getLong(key)) {
                            return eq;
                        }
                    }
                }
                else {
                    // otherwise, treat keys as primitive long typed
                    long key = this.longKeyAt(i);
                    if (!otherMap.containsLong(key)) {
                        return eq;
                    }
                    if (!this.values.isPrimitive()) {
                        // if this.values is object typed, fetch and compare values
                        Object value = this.valueAt(i);
                        Object otherValue = otherMap.get(key);
                        if ((value == null) != (otherValue == null) || (value != null) && !value.equals(otherValue)) {
                            return eq;
                        }
                    }
                    else {
                        if (this.longValueAt(i) != otherMap.getLong(key)) {
                            return eq;
                        }
                    }
                }
            }

            // go through otherMap.keys
            for (int i = 0; i < otherMap.size(); ++i) {
                if (!otherMap.keys.isPrimitive()) {
                    // otherMap.keys is object typed
                    Object key = otherMap.keyAt(i);
                    if (!this.containsKey(key)) {
                        return eq;
                    }
                    if (!otherMap.values.isPrimitive()) {
                        // if otherMap.values is object typed, fetch and compare values
                        Object value = otherMap.valueAt(i);
                        Object otherValue = this.get(key);
                        if ((value == null) != (otherValue == null) || (value != null) && !value.equals(otherValue)) {
                            return eq;
                        }
                    }
                    else {
                        if (otherMap.longValueAt(i) != this.getLong(key)) {
                            return eq;
                        }
                    }
                }
                else {
                    // otherwise, treat keys as primitive long typed
                    long key = otherMap.longKeyAt(i);
                    if (!this.containsLong(key)) {
                        return eq;
                    }
                    if (!otherMap.values.isPrimitive()) {
                        // if otherMap.values is object typed, fetch and compare objects
                        Object value = otherMap.valueAt(i);
                        Object otherValue = this.get(key);
                        if ((value == null) != (otherValue == null) || (value != null) && !value.equals(otherValue)) {
                            return eq;
                        }
                    }
                    else {
                        if (otherMap.longValueAt(i) != this.getLong(key)) {
                            return eq;
                        }
                    }
                }
            }

            eq = true;
        }

        return eq;
    }
}
