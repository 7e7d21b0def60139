/*
 * Keeps a resizable array of one component type, either an object array built through
 * java.lang.reflect.Array or a primitive array built and accessed through Primitives, which moves
 * every element as a long. The primitive flag chosen in the constructor fixes the mode for the
 * life of the instance. get, set, insert(Object), indexOf, contains and removeAll need object
 * mode, while getLong, setLong, insert(long), indexOfLong and containsLong need primitive mode,
 * and each throws RuntimeException in the other mode. Only the first size slots hold data; the
 * backing array grows on insert and addAll, and toArray copies out exactly size elements.
 */
package jp.solretia.common.codec;

import java.lang.reflect.Array;

public class GrowableArray<E> {
  /**
   * コンポーネントタイプ
   */
  private Class componentType;
  /**
   * プリミティブ配列か否か
   */
  private boolean primitive;
  /**
   * 配列
   */
  private Object array;
  /**
   * 有効データ数
   */
  private int size;

  /**
   * 指定のタイプで且つ０要素の配列を作成する
   * 
   * @param componentType
   *          コンポーネントタイプ
   */
  public GrowableArray(Class componentType) {
    // Starts with capacity 4 but size 0, so the first four adds need no reallocation.
    this(componentType, 4);
  }

  /**
   * 指定のタイプ且つ指定の要素数の配列を作成する
   * 
   * @param componentType
   *          コンポーネントタイプ
   * @param initialSize
   *          配列初期サイズ
   */
  public GrowableArray(Class componentType, int initialSize) {
    // A negative capacity is refused here. Zero is allowed, and the first insert then grows the
    // array straight to 4.
    if (componentType == null || initialSize < 0) {
      throw new IllegalArgumentException();
    }
    this.componentType = componentType;
    // Set once here; every accessor branches on this flag, so the mode can't change after
    // construction.
    this.primitive = Primitives.isPrimitive(componentType);
    if (!this.primitive) {
      this.array = Array.newInstance(this.componentType, initialSize);
    } else {
      this.array = Primitives.newArray(this.componentType, initialSize);
    }
    this.size = 0;
  }

  /**
   * 配列を自分自身にキャストする
   * 
   * @param a
   *          配列
   * @return GrowableArray
   */
  private GrowableArray asGrowable(Object a) {
    // Returns null for any argument that is not a GrowableArray, including null, which equals
    // treats as unequal.
    return (a instanceof GrowableArray) ? (GrowableArray) a : null;
  }

  /**
   * 有効サイズの配列を作成して返す
   * 
   * @return 配列
   */
  public Object toArray() {
    // Returns a new array of exactly size elements, not the backing array, so later changes to
    // this instance don't show in it. For size 0 the result is an empty array of the component
    // type.
    Object newArray;
    if (!this.primitive) {
      newArray = Array.newInstance(this.componentType, this.size);
      for (int i = 0; i < this.size; ++i) {
        Array.set(newArray, i, Array.get(this.array, i));
      }
    } else {
      newArray = Primitives.newArray(this.componentType, this.size);
      for (int i = 0; i < this.size; ++i) {
        // Each primitive element passes through a long on the way, the same route every primitive
        // accessor here uses.
        Primitives.setFromLong(this.componentType, newArray, i,
            Primitives.getAsLong(this.componentType, this.array, i));
      }
    }
    return newArray;
  }

  /**
   * 指定位置のオブジェクトを返す
   * 
   * @param index
   *          位置
   * 
   * @return オブジェクト
   */
  @SuppressWarnings("unchecked")
  public E get(int index) {
    if (this.primitive) {
      // Object access on a primitive array is rejected; getLong is the primitive counterpart.
      throw new RuntimeException();
    }
    // Checked against size, not the capacity, so spare slots that exist in the backing array are
    // still out of range.
    if (index < 0 || index >= this.size) {
      throw new IndexOutOfBoundsException();
    }
    return (E)Array.get(this.array, index);
  }

  /**
   * 指定位置にロングを挿入する
   * 
   * @param index
   *          位置
   * @param data
   *          ロング
   */
  public void insert(int index, long data) {
    if (!this.primitive) {
      throw new RuntimeException();
    }
    // index may equal size, meaning append; add(long) relies on that.
    if (index < 0 || index > this.size) {
      throw new IndexOutOfBoundsException();
    }
    // Grows only when capacity is full: the new capacity is (n*3+1)/2 with a floor of 4, e.g. 4 →
    // 6 → 9 → 14, and 0 → 4.
    int newSize = Primitives.lengthOf(this.componentType, this.array);
    if (newSize <= this.size) {
      newSize = (newSize * 3 + 1) / 2;
      if (newSize < 4) {
        newSize = 4;
      }
      Object a = this.array;
      this.array = Primitives.newArray(this.componentType, newSize);
      for (int i = 0; i < this.size; ++i) {
        Primitives.setFromLong(this.componentType, this.array, i,
            Primitives.getAsLong(this.componentType, a, i));
        // Old slots are zeroed after copying; the object branch nulls them in the same way.
        Primitives.setFromLong(this.componentType, a, i, 0);
      }
    }
    // Shifts the tail right by one, walking from the end so no element is overwritten before it is
    // moved. Slot size is free because capacity now exceeds size.
    for (int i = this.size; i > index; --i) {
      Primitives.setFromLong(this.componentType, this.array, i,
          Primitives.getAsLong(this.componentType, this.array, i - 1));
    }
    Primitives.setFromLong(this.componentType, this.array, index, data);
    ++this.size;
  }

  /**
   * 指定位置にオブジェクトを挿入する
   * 
   * @param index
   *          位置
   * @param data
   *          オブジェクト
   */
  public void insert(int index, Object data) {
    if (this.primitive) {
      throw new RuntimeException();
    }
    if (index < 0 || index > this.size) {
      throw new IndexOutOfBoundsException();
    }
    int newSize = Array.getLength(this.array);
    if (newSize <= this.size) {
      newSize = (newSize * 3 + 1) / 2;
      if (newSize < 4) {
        newSize = 4;
      }
      Object a = this.array;
      this.array = Array.newInstance(this.componentType, newSize);
      for (int i = 0; i < this.size; ++i) {
        Array.set(this.array, i, Array.get(a, i));
        // Clearing the old array drops its references to the stored objects.
        Array.set(a, i, null);
      }
    }
    for (int i = this.size; i > index; --i) {
      Array.set(this.array, i, Array.get(this.array, i - 1));
    }
    Array.set(this.array, index, data);
    ++this.size;
  }

  /**
   * ロングを追加する
   * 
   * @param data
   *          ロング
   */
  public void add(long data) {
    // Appends at position size, so the capacity check and growth in insert apply.
    insert(this.size, data);
  }

  /**
   * オブジェクトを追加する
   * 
   * @param data
   *          オブジェクト
   */
  public void add(Object data) {
    insert(this.size, data);
  }

  /**
   * 配列を追加する
   * 
   * @param a
   *          追加配列
   * @param offset
   *          位置
   * @param length
   *          長さ
   */
  public void addAll(Object a, int offset, int length) {
    // Grows at most once per call. The 1.5x capacity is used unless it is still too small, in
    // which case size+length is used exactly: capacity 4, size 3 and length 10 give 13 rather than
    // 6. Elements are then copied from a, starting at offset, one at a time, with size advanced as
    // each is stored.
    int newSize;
    if (!this.primitive) {
      newSize = Array.getLength(this.array);
      if (newSize < this.size + length) {
        newSize = (newSize * 3 + 1) / 2;
        if (newSize < this.size + length) {
          newSize = this.size + length;
        }
        if (newSize < 4) {
          newSize = 4;
        }
        Object a2 = this.array;
        this.array = Array.newInstance(this.componentType, newSize);
        for (int i = 0; i < this.size; ++i) {
          Array.set(this.array, i, Array.get(a2, i));
          Array.set(a2, i, null);
        }
      }
      for (int i = 0; i < length; ++i) {
        Array.set(this.array, this.size, Array.get(a, offset + i));
        ++this.size;
      }
    } else {
      newSize = Primitives.lengthOf(this.componentType, this.array);
      if (newSize < this.size + length) {
        newSize = (newSize * 3 + 1) / 2;
        if (newSize < this.size + length) {
          newSize = this.size + length;
        }
        if (newSize < 4) {
          newSize = 4;
        }
        Object a2 = this.array;
        this.array = Primitives.newArray(this.componentType, newSize);
        for (int i = 0; i < this.size; ++i) {
          Primitives.setFromLong(this.componentType, this.array, i,
              Primitives.getAsLong(this.componentType, a2, i));
          Primitives.setFromLong(this.componentType, a2, i, 0);
        }
      }
      for (int i = 0; i < length; ++i) {
        Primitives
            .setFromLong(this.componentType, this.array, this.size,
                Primitives.getAsLong(this.componentType, a,  offset + i));
        ++this.size;
      }
    }
  }

  /**
   * 配列の中身をすべて追加する
   * 
   * @param a
   *          配列
   */
  public void addAll(Object a) {
    // The length of a is measured the same way the mode stores elements: reflectively for objects,
    // through Primitives for primitive arrays.
    addAll(a, 0, !this.primitive ? Array.getLength(a) :
       Primitives.lengthOf(this.componentType, a));
  }

  /**
   * 実データ数を戻す
   * 
   * @return 実データ数
   */
  public int size() {
    return this.size;
  }

  /**
   * 指定位置のロングを戻す
   * 
   * @param index
   *          位置
   * @return ロング
   */
  public long getLong(int index) {
    if (!this.primitive) {
      throw new RuntimeException();
    }
    if (index < 0 || index >= this.size) {
      throw new IndexOutOfBoundsException();
    }
    return Primitives.getAsLong(this.componentType, this.array, index);
  }

  /**
   * 指定位置のロングをセットする
   * 
   * @param index
   *          位置
   * @param data
   *          ロング
   */
  public void setLong(int index, long data) {
    if (!this.primitive) {
      throw new RuntimeException();
    }
    if (index < 0 || index >= this.size) {
      throw new IndexOutOfBoundsException();
    }
    Primitives.setFromLong(this.componentType, this.array, index, data);
  }

  /**
   * 指定位置のオブジェクトをセットする
   * 
   * @param index
   *          位置
   * @param data
   *          オブジェクト
   */
  public void set(int index, Object data) {
    if (this.primitive) {
      throw new RuntimeException();
    }
    if (index < 0 || index >= this.size) {
      throw new IndexOutOfBoundsException();
    }
    Array.set(this.array, index, data);
  }

  /**
   * ロングを含むか否か
   * 
   * @param data ロング
   * @return 含むか否か
   */
  public boolean containsLong(long data) {
    if (!this.primitive) {
      throw new RuntimeException();
    }
    return indexOfLong(data) >= 0;
  }

  /**
   * ロングの位置を戻す
   * 
   * @param data
   *          ロング
   * @return 位置
   */
  public int indexOfLong(long data) {
    if (!this.primitive) {
      throw new RuntimeException();
    }
    for (int i = 0; i < this.size; ++i) {
      long tmp = Primitives.getAsLong(this.componentType, this.array, i);
      if (tmp == data) {
        return i;
      }
    }
    return -1;
  }

  /**
   * 指定位置のオブジェクトを削除する
   * 
   * @param index
   *          位置
   */
  public void remove(int index) {
    // Works in both modes. Later elements shift left, then the freed last slot is cleared to null
    // or 0.
    if (index < 0 || index >= this.size) {
      throw new IndexOutOfBoundsException();
    }
    if (!this.primitive) {
      for (int i = index; i < this.size - 1; ++i) {
        Array.set(this.array, i, Array.get(this.array, i + 1));
      }
      --this.size;
      Array.set(this.array, this.size, null);
    } else {
      for (int i = index; i < this.size - 1; ++i) {
        Primitives.setFromLong(this.componentType, this.array, i,
            Primitives.getAsLong(this.componentType, this.array, i + 1));
      }
      --this.size;
      Primitives.setFromLong(this.componentType, this.array, this.size, 0);
    }
  }

  /** @return 空か否か */
  public boolean isEmpty() {
    return this.size <= 0;
  }

  /**
   * 指定オブジェクトと等しい要素をすべて削除する
   * 
   * @param data
   *          オブジェクト
   * @return 削除したか否か
   */
  public boolean removeAll(Object data) {
    // Compacts in one pass. src is the next write position for kept elements, so kept elements
    // keep their order. Null matches only null; otherwise equals decides. Example: removing x from
    // [a, x, b, x] leaves a and b at 0 and 1, nulls slots 2 and 3 and sets size to 2. Returns true
    // only if at least one element was removed.
    boolean rv = false;
    if (this.primitive) {
      throw new RuntimeException();
    }
    int src = 0;
    for (int i = 0; i < this.size; ++i) {
      Object o = Array.get(this.array, i);
      if ((o == null) != (data == null) ||
          o != null && !o.equals(data)) {
        if (src != i) {
          Array.set(this.array, src, Array.get(this.array, i));
        }
        ++src;
      }
    }
    if (src != this.size) {
      for (int i = src; i < this.size; ++i) {
        Array.set(this.array, i, null);
      }
      this.size = src;
      rv = true;
    }
    return rv;
  }

  /**
   * プリミティブ配列か否か
   * 
   * @return プリミティブ配列か否か
   */
  public boolean isPrimitive() {
    return this.primitive;
  }

  /**
   * オブジェクトを含むか否か
   * 
   * @param data
   *          オブジェクト
   * @return 含むか否か
   */
  public boolean contains(Object data) {
    if (this.primitive) {
      throw new RuntimeException();
    }
    return indexOf(data) >= 0;
  }

  /**
   * オブジェクトの位置を返す
   * 
   * @param data
   *          オブジェクト
   * @return 位置
   */
  public int indexOf(Object data) {
    if (this.primitive) {
      throw new RuntimeException();
    }
    for (int i = 0; i < this.size; ++i) {
      Object o = Array.get(this.array, i);
      // Null matches only null; otherwise the stored element's equals decides. Returns the first
      // match or -1.
      if ((o == null) == (data == null) &&
          (o == null || o.equals(data))) {
        return i;
      }
    }
    return -1;
  }

  /**
   * 全要素を削除する
   */
  public void clear() {
    // Clears only the used slots and keeps the capacity, so a cleared instance reuses its backing
    // array.
    if (!this.primitive) {
      for (int i = 0; i < this.size; ++i) {
        Array.set(this.array, i, null);
      }
    } else {
      for (int i = 0; i < this.size; ++i) {
        Primitives.setFromLong(this.componentType, this.array, i, 0);
      }
    }
    this.size = 0;
  }

  /**
   * 内容が等しいか否か
   * 
   * @return 等しいか否か
   */
  @Override
  public boolean equals(Object a) {
    // Equal only to another GrowableArray with the same component type, the same size and equal
    // elements in order. Primitive arrays compare their long values; object arrays use equals,
    // with null matching only null. Capacity is ignored.
    boolean rv = false;
    GrowableArray a2 = asGrowable(a);
    if (a2 != null &&
        this.componentType.equals(a2.componentType) && this.size == a2.size) {
      for (int i = 0; i < this.size; ++i) {
        if (!this.primitive) {
          Object tmp = get(i);
          Object tmp2 = a2.get(i);
          if ((tmp == null) != (tmp2 == null) ||
              tmp != null && !tmp.equals(tmp2)) {
            return rv;
          }
        } else {
          if (getLong(i) != a2.getLong(i)) {
            return rv;
          }
        }
      }
      rv = true;
    }
    return rv;
  }
}
