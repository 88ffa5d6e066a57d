package app.shared.helper.form;

import android.widget.EditText;

import java.util.Map;

public final class FormDataUtils {

    public static StringBuilder newBuilder(String text) {
        return new StringBuilder(text);
    }

    /**
     * Puts the field's current text into the map under the key.
     */
    public static void putField(EditText field, Map map, String key) {
        map.put(key, field.getText().toString());
    }
}
