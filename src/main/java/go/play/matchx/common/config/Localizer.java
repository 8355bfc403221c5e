/*
 * Provides a lazily created single instance that picks a string table by the default locale when
 * it is built and returns the input text whenever no translation is found. The translations map
 * starts empty, so localeStrings stays null and translate returns its input.
 */
package go.play.matchx.common.config;

import java.util.HashMap;
import java.util.Locale;

/**
 * Simplified localization.
*/

public final class Localizer {
 
    private static Localizer instance = null;
    private HashMap translations = null;
    private HashMap localeStrings = null;
    private String currentLanguage = null;
    
    private Localizer() {
        // No translation tables are loaded, so translate() returns its argument unchanged.
        translations = new HashMap();
        
        System.out.println("System language: " + Locale.getDefault().toString());
        
        String targetLanguage = Locale.getDefault().toString();
        // The key is Locale.toString(), for example "en_US", so a table must use that exact form.
        HashMap target = (HashMap) translations.get(targetLanguage);
        if (target != null)
            localeStrings = target;
    }
    
    public static Localizer getInstance() {
        if (instance == null) {
            instance = new Localizer();
        }
        return instance;
    }
    
    public final String translate(String original) {
        if (localeStrings != null){
            Object translated = localeStrings.get(original);
            // A string missing from the chosen table falls back to the original text.
            return (translated != null) ? (String)translated : original;
        }
        
        return original;
    }
}
