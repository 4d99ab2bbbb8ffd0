/*
 * The Gson used for the realtime socket. A message decoded as HashMap<String, Any> keeps the types
 * its readers cast to: objects become HashMap, arrays ArrayList, whole numbers Int (Long when they
 * do not fit an Int), other numbers Double, so `message["timer"] as? Int` or
 * `message["seed"] as? Long` hold. Plain Gson would give Double and LinkedTreeMap.
 */
package app.json

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.reflect.TypeToken
import java.lang.reflect.Type

object GsonProvider {

    private val instance: Gson by lazy {
        GsonBuilder()
            .registerTypeAdapter(object : TypeToken<HashMap<String, Any>>() {}.type, MessageDeserializer())
            .create()
    }

    fun getGson(): Gson = instance

    private class MessageDeserializer : JsonDeserializer<HashMap<String, Any>> {
        override fun deserialize(json: JsonElement, typeOfT: Type, context: JsonDeserializationContext): HashMap<String, Any> {
            @Suppress("UNCHECKED_CAST")
            return toMap(json.asJsonObject) as HashMap<String, Any>
        }
    }

    private fun toMap(obj: JsonObject): HashMap<String, Any?> {
        val map = HashMap<String, Any?>()
        for ((key, value) in obj.entrySet()) {
            map[key] = toValue(value)
        }
        return map
    }

    private fun toValue(element: JsonElement): Any? = when {
        element.isJsonNull -> null
        element.isJsonObject -> toMap(element.asJsonObject)
        element.isJsonArray -> element.asJsonArray.mapTo(ArrayList()) { toValue(it) }
        element.asJsonPrimitive.isNumber -> toNumber(element.asString)
        element.asJsonPrimitive.isBoolean -> element.asBoolean
        else -> element.asString
    }

    private fun toNumber(text: String): Any = text.toIntOrNull() ?: text.toLongOrNull() ?: text.toDouble()
}
