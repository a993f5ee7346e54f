package com.rennevio.multiworlds.util.manager

import com.badlogic.gdx.Gdx
import com.badlogic.gdx.Input
import com.badlogic.gdx.utils.JsonValue
import com.rennevio.multiworlds.util.JsonFile
import java.lang.reflect.Modifier
import kotlin.jvm.JvmField
import kotlin.jvm.Transient

class SettingsManager {
    @JvmField
    @Transient
    var fullscreen = true
    @Transient
    var scroll = false
    @Transient
    var rememberMe = false
    @Transient
    var smoothCamera = true
    @Transient
    var screenWidth = 0
    @Transient
    var screenHeight = 0
    @Transient
    var musicVolume = 1f
    @Transient
    var soundVolume = 1f
    var moveLeft = 0
    var moveRight = 0
    var moveUp = 0
    var moveDown = 0
    var openInventory = 0
    var openRecipes = 0
    var switchSmartCursor = 0
    var options = 0

    @Transient
    var fileVersion = 0

    @Transient
    var slots = 9

    @Transient
    var username: String = ""

    @Transient
    var password: String = ""

    /**
     * Loading and then writing straight back rewrites the file with defaults filled in for any
     * entry that was absent or unreadable.
     */
    init {
        loadSettingsFromJson()
        writeSettingsToJsonFile()
    }

    /**
     * Runs before every load, so entries missing from the file keep these values. fileVersion,
     * rememberMe, username and password are not reset here.
     */
    fun resetDefaults() {
        moveLeft = Input.Keys.A
        moveRight = Input.Keys.D
        moveUp = Input.Keys.W
        moveDown = Input.Keys.S
        openInventory = Input.Keys.E
        openRecipes = Input.Keys.R
        switchSmartCursor = Input.Keys.CONTROL_LEFT
        options = Input.Keys.ESCAPE
        screenWidth = 1280
        screenHeight = 720
        soundVolume = 1f
        musicVolume = 1f
        slots = 9
        fullscreen = true
        scroll = false
        smoothCamera = true
    }

    // Get the name of the button.
    fun getControlAsString(control: Int): String {
        // Initiate the class containing all the keys.
        val keys = Input.Keys::class.java

        // For each key's field in the class do the following:
        for (k in keys.declaredFields) {
            // If the constant/value with the name of that field is equal to the control's value, then return the name of that constant/value which is the actual
            // button name defined by libGDX.
            try {
                // Input.Keys fields are static, so the object passed to getInt is ignored. When
                // several constant names share one code, only one of them is returned. An unknown
                // code gives "".
                if (k.getInt(k) == control) {
                    return k.name
                }
            } catch (e: IllegalAccessException) {
                e.printStackTrace()
            }
        }

        // If no key matches, just return an empty String.
        return ""
    }

    /**
     * Sets the key binding whose field name equals name, e.g. setControl("moveLeft",
     * Input.Keys.LEFT). The name of a transient setting, or an unknown name, changes nothing.
     */
    fun setControl(name: String, value: Int) {
        // Only non-transient fields are key bindings.
        for (f in this.javaClass.declaredFields) {
            if (f.modifiers and Modifier.TRANSIENT != Modifier.TRANSIENT) {
                if (f.name == name) {
                    f.setInt(this, value)
                }
            }
        }
    }

    /**
     * Each file entry is assigned to the field of the same name. A binding entry holds a constant
     * name such as "A", which resolves to Input.Keys.A. A name with no matching constant leaves
     * the default in place.
     */
    private fun loadSettingsFromJson() {
        /*
        This function loads all settings from a json-file called "data/controls.json":

        Depending on the settings the value from the json file will be parsed as an int, float, boolean, String or actually a button code defined by
        libGDX.
         */
        resetDefaults()

        // Load the json-file that contains all the controls into a RootJsonObject.
        val keys = loadControlsJsonFile()!!

        // For each json-value in the keys-variable do the following:
        for (key in keys) {
            // Initiate the class containing all the keys defined by libGDX.
            val libGDXKeys = Input.Keys::class.java

            // For each field in the SettingsManager class do the following:
            for (f in this.javaClass.declaredFields) {
                // Non-transient fields are key bindings stored by key name.
                if (f.modifiers and Modifier.TRANSIENT != Modifier.TRANSIENT) {
                    if (f.name == key.name()) {
                        try {
                            // For each key defined in the class Input.Keys of libGDX do the following:
                            for (value in libGDXKeys.declaredFields) {
                                // If the name of the key as defined in the json-file is the same as the name of the key in the class
                                // Input.Keys of the GDX-library (name of key constant/value), then set the value of the SettingsManager field
                                // to the value of the key found in Input.Keys class.
                                if (value.name == key.asString()) {
                                    f.setInt(this, value.getInt(value))
                                }
                            }
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                } else {
                    // Each transient setting is read with its field's own type. A value that
                    // cannot be converted throws, is printed, and the field keeps the value it
                    // already had.
                    try {
                        if (f.name == "scroll") {
                            if (f.name == key.name()) {
                                f.setBoolean(this, key.asBoolean())
                            }
                        }
                        if (f.name == "fullscreen") {
                            if (f.name == key.name()) {
                                f.setBoolean(this, key.asBoolean())
                            }
                        }
                        if (f.name == "smoothCamera") {
                            if (f.name == key.name()) {
                                f.setBoolean(this, key.asBoolean())
                            }
                        }
                        if (f.name == "musicVolume") {
                            if (f.name == key.name()) {
                                f.setFloat(this, key.asFloat())
                            }
                        }
                        if (f.name == "soundVolume") {
                            if (f.name == key.name()) {
                                f.setFloat(this, key.asFloat())
                            }
                        }
                        if (f.name == "slots") {
                            if (f.name == key.name()) {
                                f.setInt(this, key.asInt())
                            }
                        }
                        if (f.name == "screenWidth") {
                            if (f.name == key.name()) {
                                f.setInt(this, key.asInt())
                            }
                        }
                        if (f.name == "screenHeight") {
                            if (f.name == key.name()) {
                                f.setInt(this, key.asInt())
                            }
                        }
                        if (f.name == "fileVersion") {
                            if (f.name == key.name()) {
                                f.setInt(this, key.asInt())
                            }
                        }
                        if (f.name == "rememberMe") {
                            if (f.name == key.name()) {
                                f.setBoolean(this, key.asBoolean())
                            }
                        }
                        if (f.name == "username") {
                            if (f.name == key.name()) {
                                // String is not a primitive, so the generic Field.set is used
                                // instead of a typed setter.
                                f[this] = key.asString()
                            }
                        }
                        if (f.name == "password") {
                            if (f.name == key.name()) {
                                f[this] = key.asString()
                            }
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }
        }
    }

    /**
     * Builds the whole file from the current field values and replaces data/controls.json.
     */
    fun writeSettingsToJsonFile() {
        val jsonFile = JsonValue(JsonValue.ValueType.`object`)
        for (f in this.javaClass.declaredFields) {
            if (f.modifiers and Modifier.TRANSIENT != Modifier.TRANSIENT) {
                for (k in Input.Keys::class.java.declaredFields) {
                    try {
                        // Private members of Input.Keys are skipped rather than read.
                        if (!Modifier.isPrivate(k.modifiers)) {
                            // A binding is written once for every public constant that shares its
                            // code. If no constant has that code, nothing is written, and the next
                            // load keeps the default.
                            if (k.getInt(k) == f.getInt(this)) {
                                jsonFile.addChild(f.name, JsonValue(k.name))
                            }
                        }
                    } catch (e: IllegalAccessException) {
                        e.printStackTrace()
                    }
                }
            } else {
                if (f.name == "scroll") {
                    jsonFile.addChild("scroll", JsonValue(scroll))
                }
                if (f.name == "fullscreen") {
                    jsonFile.addChild("fullscreen", JsonValue(fullscreen))
                }
                if (f.name == "smoothCamera") {
                    jsonFile.addChild("smoothCamera", JsonValue(smoothCamera))
                }
                if (f.name == "musicVolume") {
                    // JsonValue takes double and long, so floats and ints are widened. For
                    // example, 0.5f is stored as 0.5.
                    jsonFile.addChild("musicVolume", JsonValue(musicVolume.toDouble()))
                }
                if (f.name == "soundVolume") {
                    jsonFile.addChild("soundVolume", JsonValue(soundVolume.toDouble()))
                }
                if (f.name == "slots") {
                    jsonFile.addChild("slots", JsonValue(slots.toLong()))
                }
                if (f.name == "screenWidth") {
                    jsonFile.addChild("screenWidth", JsonValue(screenWidth.toLong()))
                }
                if (f.name == "screenHeight") {
                    jsonFile.addChild("screenHeight", JsonValue(screenHeight.toLong()))
                }
                if (f.name == "fileVersion") {
                    jsonFile.addChild("fileVersion", JsonValue(fileVersion.toLong()))
                }
                if (f.name == "rememberMe") {
                    jsonFile.addChild("rememberMe", JsonValue(rememberMe))
                }
                if (f.name == "username") {
                    jsonFile.addChild("username", JsonValue(username))
                }
                if (f.name == "password") {
                    jsonFile.addChild("password", JsonValue(password))
                }
            }
        }


        try {
            // false overwrites rather than appends. A failed write is printed, and the in-memory
            // settings stay as they are. The file may hold the remembered password, so only its
            // owner may read it.
            val file = Gdx.files.local("data/controls.json")
            file.writeString(jsonFile.toString(), false)
            file.file().run { setReadable(false, false); setReadable(true, true) }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun loadControlsJsonFile(): JsonValue? {
        return JsonFile.load("data/controls.json")
    }
}
