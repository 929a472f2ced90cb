/*
 * Writes any value as a JSON string made from its toString(). With type info, the type
 * serializer's prefix and suffix wrap that string.
 */
package serializers;

import core.JsonGenerator;
import core.JsonToken;
import type.TypeIdHandle;
import databind.SerializerProvider;
import jsontype.TypeSerializer;

@SuppressWarnings("serial")
public class ToStringSerializer extends ScalarSerializerBase
{
   public ToStringSerializer(Class<?> handledType) {
        super(handledType, false);
    }

    @Override
    public void serialize(Object value, JsonGenerator g, SerializerProvider provider)
    {
        // Requires a non-null value, since toString on null throws NullPointerException.
        g.writeString(value.toString());
    }

    @Override
    public void serializeWithType(Object value, JsonGenerator g, SerializerProvider provider, TypeSerializer typeSer)
    {
        // The type id is computed with a string hint. Prefix and suffix wrap the plain
        // string output.
        TypeIdHandle typeIdDef = typeSer.writeTypePrefix(g,
                typeSer.typeId(value, JsonToken.VALUE_STRING));
        serialize(value, g, provider);
        typeSer.writeTypeSuffix(g, typeIdDef);
    }
}
