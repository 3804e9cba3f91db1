/*
 * Base for configs stored as a flat String-to-String map. toBytes has the subclass fill a map
 * through writeTo and then serializes it; readFrom reverses this from a map produced by
 * ConfigLoader.decode. The put helpers write fields as strings. Nested configs and lists are
 * serialized to bytes and turned into text with the codec chosen by Encoding. The remove helpers
 * take each key out of the map as they read it, and fall back to a default when the value is
 * missing or unparsable.
 */
package com.netease.mpay.config;

import android.text.TextUtils;

import com.netease.mpay.Logger;
import com.netease.mpay.data.SerializeUtils;
import com.netease.mpay.widget.Base64Codec;
import com.netease.mpay.widget.StringCodec;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class ConfigSerializer {

    /**
     * Values for the encode argument: typeA selects StringCodec and typeB selects Base64Codec. Any
     * other value makes encodeBytes and decodeString return null, and callers then skip the key.
     */
    public static class Encoding {
        public static int typeA = 0;
        public static int typeB = 1;
    }

    public final byte[] toBytes() {
        HashMap<String, String> bytes = new HashMap<String, String>();
        writeTo(bytes);
        return SerializeUtils.serialize(bytes);
    }

    abstract public void writeTo(HashMap<String, String> bytes);

    abstract public void readFrom(HashMap<String, String> bytes, ConfigLoader.LoadContext context);

    public final String encodeBytes(byte[] bytes, int encode) {
        if (null == bytes) return null;
        if (Encoding.typeA == encode) {
            return StringCodec.encode(bytes);
        } else if (Encoding.typeB == encode) {
            return Base64Codec.encode(bytes, 0);
        }
        return null;
    }

    public final byte[] decodeString(String srlz, int encode) {
        if (null == srlz) return null;
        if (Encoding.typeA == encode) {
            return StringCodec.decode(srlz);
        } else if (Encoding.typeB == encode) {
            return Base64Codec.decode(srlz, 0);
        }
        return null;
    }

    /**
     * Strings become their bytes in the platform default charset and nested configs become their
     * toBytes output; nulls and other types are skipped. The byte arrays are serialized together
     * into one encoded value. Nothing is written when no item survives, so a reader sees a missing
     * key and gets an empty list.
     */
    public void putStringList(HashMap<String, String> bytes, String key, ArrayList list, int encode) {
        if (null == list) return;
        ArrayList<byte[]> byteArray = new ArrayList<>();
        for (Object item : list) {
            if (null == item) continue;
            if (item instanceof String) {
                byteArray.add(((String) item).getBytes());
            } else if (item instanceof ConfigSerializer) {
                ConfigSerializer s = (ConfigSerializer) item;
                byteArray.add(s.toBytes());
            }
        }
        if (byteArray.size() > 0) {
            byte[] srlz = SerializeUtils.serialize(byteArray);
            String encodeStr = encodeBytes(srlz, encode);
            if (null != encodeStr) {
                bytes.put(key, encodeStr);
            }
        }
    }

    public String removeString(HashMap<String, String> bytes, String key) {
        return bytes.remove(key);
    }

    /**
     * Reverses the last two steps of putStringList. A null string, a failed decode or a payload of
     * the wrong type all give null.
     */
    public final ArrayList<byte[]> decodeByteList(String str, int encode) {
        try {
            byte[] strBytes = decodeString(str, encode);
            if (null != strBytes) {
                return SerializeUtils.castList((ArrayList<byte[]>) SerializeUtils.deserialize(strBytes), byte[].class);
            }
        } catch (ClassCastException | NullPointerException e) {
            Logger.logException(e);
        }
        return null;
    }

    /**
     * Each element is decoded as a full config with forceReturn true, so empty or broken elements
     * are left out instead of being replaced by defaults. The result is never null but may be
     * empty.
     */
    public ArrayList removeList(HashMap<String, String> bytes, String key, int encode,
            ConfigLoader loader, ConfigLoader.LoadContext context) {
        ArrayList list = new ArrayList();
        String lstr = bytes.remove(key);
        ArrayList<byte[]> lst = decodeByteList(lstr, encode);
        if (null != lst) {
            for (byte[] bitem : lst) {
                ConfigSerializer dc = loader.decode(bitem, context, true);
                if (null != dc) {
                    list.add(dc);
                }
            }
        }
        return list;
    }

    /**
     * An entry is skipped when its key is empty or its value is null, because encodeBytes then
     * yields null.
     */
    public void putMapValues(HashMap<String, String> bytes, HashMap<String, ? extends ConfigSerializer> map, int encode) {
        if (null == map) return;
        for (Map.Entry<String, ? extends ConfigSerializer> entry : map.entrySet()) {
            if (null == entry || TextUtils.isEmpty(entry.getKey())) continue;
            ConfigSerializer ser = entry.getValue();
            byte[] serBytes = null != ser ? ser.toBytes() : null;
            String encodeStr = encodeBytes(serBytes, encode);
            if (null != encodeStr) {
                bytes.put(entry.getKey(), encodeStr);
            }
        }
    }

    /**
     * Reads every key still in the map and treats each one as an entry, so any other field keys
     * left there would be decoded too. Entries that fail to decode are dropped.
     */
    public HashMap decodeMapValues(HashMap<String, String> bytes, int encode,
            ConfigLoader loader, ConfigLoader.LoadContext context) {
        HashMap tmp = new HashMap();
        for (Map.Entry<String, String> entry : bytes.entrySet()) {
            if (null == entry) continue;
            byte[] serBytes = decodeString(entry.getValue(), encode);
            ConfigSerializer srlz = (null != serBytes) ? loader.decode(serBytes, context, true) : null;
            if (null != srlz) {
                tmp.put(entry.getKey(), srlz);
            }
        }
        return tmp;
    }

    public void putInt(HashMap<String, String> bytes, String key, int i) {
        bytes.put(key, String.valueOf(i));
    }

    public void putLong(HashMap<String, String> bytes, String key, long l) {
        bytes.put(key, String.valueOf(l));
    }

    public void putJsonArray(HashMap<String, String> bytes, String key, JSONArray array) {
        if (null != array) {
            bytes.put(key, array.toString());
        }
    }

    public void putJsonObject(HashMap<String, String> bytes, String key, JSONObject obj) {
        if (null != obj) {
            bytes.put(key, obj.toString());
        }
    }

    /**
     * The key is removed either way. For example, "42" gives 42, while "4x" logs the parse error
     * and returns defaultI.
     */
    public int removeInt(HashMap<String, String> bytes, String key, int defaultI) {
        String s = bytes.remove(key);
        try {
            if (null != s) {
                return Integer.valueOf(s);
            }
        } catch (ClassCastException | NumberFormatException | NullPointerException e) {
            Logger.logException(e);
        }
        return defaultI;
    }

    public long removeLong(HashMap<String, String> bytes, String key, long defaultL) {
        String s = bytes.remove(key);
        try {
            if (null != s) {
                return Long.valueOf(s);
            }
        } catch (ClassCastException | NumberFormatException | NullPointerException e) {
            Logger.logException(e);
        }
        return defaultL;
    }

    /**
     * Unlike removeJsonObject, an empty key returns the default without touching the map.
     */
    public JSONArray removeJsonArray(HashMap<String, String> bytes, String key, JSONArray defaultArray) {
        if (TextUtils.isEmpty(key)) return defaultArray;
        try {
            String v = bytes.remove(key);
            if (null != v) {
                return new JSONArray(v);
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
        return defaultArray;
    }

    public JSONObject removeJsonObject(HashMap<String, String> bytes, String key, JSONObject defaultObj) {
        try {
            String v = bytes.remove(key);
            if (null != v) {
                return new JSONObject(v);
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
        return defaultObj;
    }

    /**
     * Only the text "1" reads as true; any other non-empty text reads false, and null or empty
     * gives defaultB. This matches the "1"/"0" strings that subclasses write.
     */
    public boolean removeBoolean(HashMap<String, String> bytes, String key, boolean defaultB) {
        String v = bytes.remove(key);
        if (!TextUtils.isEmpty(v)) {
            return "1".equals(v);
        }
        return defaultB;
    }

    /**
     * Rebuilds the strings with the platform default charset, matching getBytes in putStringList.
     * Returns an empty list, not null, when the key is missing or unreadable.
     */
    public ArrayList removeStringList(HashMap<String, String> bytes, String key, int encode) {
        ArrayList<String> list = new ArrayList<>();
        ArrayList<byte[]> lst = decodeByteList(bytes.remove(key), encode);
        if (null != lst) {
            for (byte[] bitem : lst) {
                list.add(new String(bitem));
            }
        }
        return list;
    }
}
