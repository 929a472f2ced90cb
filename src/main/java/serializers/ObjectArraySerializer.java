/*
 * Writes Object arrays as JSON arrays using one of three element strategies: a fixed element
 * serializer, a type serializer adding type ids, or a serializer looked up by each element's
 * runtime class and cached. createContextual makes a property-specific copy through copyWith. It
 * picks the element serializer from an annotation, the existing one, or eagerly from the declared
 * type, and reads the single-element unwrap override. serializeArray then brackets serializeItems
 * with start and end markers, unless it is unwrapping a one-element array.
 */
package serializers;

import annotation.FormatOverrides;
import core.JsonGenerator;
import databind.AnnotationIntrospector;
import databind.BeanProperty;
import databind.JavaType;
import databind.JsonSerializer;
import databind.SerializationFeature;
import databind.SerializerProvider;
import impl.SerializerLookup;
import introspect.AnnotatedMember;
import jsontype.TypeSerializer;
import serialize.ContextualSerializer;
import serialize.TypeAwareSerializer;

public class ObjectArraySerializer extends ArraySerializerBase
        implements ContextualSerializer {

    public final JavaType _valueType;

    /**
     * Not final, because resolveForClass and resolveForType replace it when a lookup returns a
     * different instance. Every constructor starts a fresh one, so copies never share it.
     */
    public SerializerLookup serializerCache;

    public final TypeSerializer _valueTypeSerializer;

    public final boolean _staticTyping;

    /**
     * Null means element serializers are found per element at write time.
     */
    public JsonSerializer _elementSerializer;

    public ObjectArraySerializer(JavaType elemType, boolean staticTyping, TypeSerializer vts, JsonSerializer elementSerializer) {
        super(Object[].class);
        _valueType = elemType;
        _staticTyping = staticTyping;
        _valueTypeSerializer = vts;
        this.serializerCache = SerializerLookup.create();
        _elementSerializer = elementSerializer;
    }

    public ObjectArraySerializer(ObjectArraySerializer src,
                                 BeanProperty property,
                                 TypeSerializer vts, JsonSerializer elementSerializer,
                                 Boolean unwrapSingle) {
        super(src, property, unwrapSingle);
        _valueType = src._valueType;
        _valueTypeSerializer = vts;
        _staticTyping = src._staticTyping;
        this.serializerCache = SerializerLookup.create();
        _elementSerializer = elementSerializer;
    }

    public ObjectArraySerializer copyWith(BeanProperty property,
                                          TypeSerializer vts, JsonSerializer elementSerializer,
                                          Boolean unwrapSingle) {
        // Returns this when property, element serializer, type serializer and unwrap setting are
        // all identical references, so no new instance or cache is made.
        if ((_property == property)
                && (_elementSerializer == elementSerializer)
                && (_valueTypeSerializer == vts)
                && (_unwrapSingle == unwrapSingle)) {
            return this;
        }
        return new ObjectArraySerializer(this, property, vts,
                elementSerializer, unwrapSingle);
    }

    @Override
    public JsonSerializer createContextual(SerializerProvider provider,
                                           BeanProperty property)
    {
        // The element type serializer, if any, is narrowed to the property.
        TypeSerializer vts = _valueTypeSerializer;
        if (vts != null) {
            vts = vts.forProperty(property);
        }
        Boolean unwrapSingle = null;
        JsonSerializer ser = null;
        if (property != null) {
            AnnotatedMember m = property.getMember();
            final AnnotationIntrospector intr = provider.getAnnotationIntrospector();
            if (m != null) {
                // A serializer declared by annotation on the property's member takes precedence
                // over the current element serializer in the contextual resolution below.
                Object serDef = intr.findSerializer(m);
                if (serDef != null) {
                    ser = provider.serializerInstance(m, serDef);
                }
            }
        }
        FormatOverrides.Value format = findFormatOverrides(provider,
                property, handledType());
        if (format != null) {
            // unwrapSingle stays null unless a format is found; null defers to the provider's
            // feature at write time in serializeArray.
            unwrapSingle = format.getFeature(FormatOverrides.Feature.WRITE_SINGLE_ELEM_ARRAYS_UNWRAPPED);
        }
        ser = resolveContextual(provider, property, ser != null ? ser : _elementSerializer);
        if (ser == null) {
            // Eager resolution happens only for static typing with a non-final declared type
            // other than Object. Otherwise ser stays null and elements are resolved per runtime
            // class while writing.
            if ((_valueType != null) && _staticTyping && !_valueType.isFinal()
                    && _valueType.getRawClass() != Object.class) {
                ser = provider.findValueSerializer(_valueType, property);
            }
        }
        return copyWith(property, vts, ser, unwrapSingle);
    }

    @Override
    public boolean isEmpty(SerializerProvider prov, Object value)
    {
        return isEmptyArray(prov, (Object[]) value);
    }

    @Override
    public void serialize(Object ob, JsonGenerator gen, SerializerProvider provider)
    {
        serializeArray((Object[]) ob, gen, provider);
    }

    public final void serializeArray(Object[] value, JsonGenerator gen, SerializerProvider provider)
    {
        final int len = value.length;
        // A one-element array is written bare when the override is TRUE, or when there is no
        // override and the provider enables the feature; FALSE never unwraps. Example: [x] with
        // the feature on and no override writes just x.
        if (len == 1 && (_unwrapSingle == Boolean.TRUE ||
                (_unwrapSingle == null && provider.isEnabled(SerializationFeature.WRITE_SINGLE_ELEM_ARRAYS_UNWRAPPED)))) {
            serializeItems(value, gen, provider);
            return;
        }
        // The length goes to the generator as the array size.
        gen.writeStartArray(len);
        serializeItems(value, gen, provider);

        gen.writeEndArray();
    }

    @Override
    public TypeAwareSerializer withValueTypeSerializer(TypeSerializer vts)
    {
        // Uses the base constructor, so this instance's property and unwrap override are not
        // passed to the new copy.
        return new ObjectArraySerializer(_valueType, _staticTyping, vts, _elementSerializer);
    }

    @Override
    public JsonSerializer withResolved(BeanProperty property,
                                       Boolean unwrapSingle) {
        return new ObjectArraySerializer(this, property,
                _valueTypeSerializer, _elementSerializer, unwrapSingle);
    }

    @Override
    public void serializeContents(Object ob, JsonGenerator gen, SerializerProvider provider)
    {
        serializeItems((Object[]) ob, gen, provider);
    }

    public void serializeItems(Object[] value, JsonGenerator gen,
            SerializerProvider provider)
    {
        int i = 0, len = value.length;
        // Nothing to write; the brackets, if any, come from the caller.
        if (len == 0) {
            return;
        }
        // Priority: the fixed element serializer (with type ids when a type serializer exists),
        // then the typed per-class path, then the untyped per-class path below.
        if (_elementSerializer != null) {
            serializeItemsWith(value, gen, provider, _elementSerializer);
            return;
        }
        if (_valueTypeSerializer != null) {
            serializeItemsTyped(value, gen, provider);
            return;
        }

        Object elem = null;
        try {
            final SerializerLookup lookup = this.serializerCache;
            for (; i < len; ++i) {
                elem = value[i];
                if (null == elem) {
                    provider.writeNull(gen);
                    continue;
                }
                // Looked up by runtime class. On a miss, a resolved declared type is combined with
                // the runtime class to build a specialized JavaType; otherwise the class alone is
                // used.
                Class<?> cc = elem.getClass();
                JsonSerializer ser = lookup.getSerializer(cc);
                if (ser == null) {
                    if (_valueType.hasResolvedType()) {
                        ser = resolveForType(lookup, provider.constructType(_valueType, cc), provider);
                    } else {
                        ser = resolveForClass(lookup, cc, provider);
                    }
                }
                ser.serialize(elem, gen, provider);
            }
        } catch (Exception e) {
            // A failure is reported with the element and the index i it occurred at.
            wrapAndThrow(provider, e, elem, i);
        }
    }

    public boolean isEmptyArray(SerializerProvider prov, Object[] array)
    {
        return array.length == 0;
    }

    public void serializeItemsWith(Object[] value, JsonGenerator gen, SerializerProvider provider,
                                   JsonSerializer ser)
    {
        final int len = value.length;
        TypeSerializer typeSer = _valueTypeSerializer;
        Object elem = null;
        for (int i = 0; i < len; ++i) {
            try {
                // Each element has its own try, so the reported index is the one that failed.
                elem = value[i];
                if (elem == null) {
                    provider.writeNull(gen);
                    continue;
                }
                if (typeSer == null) {
                    ser.serialize(elem, gen, provider);
                } else {
                    ser.serializeWithType(elem, gen, provider, typeSer);
                }
            } catch (Exception ioe) {
                wrapAndThrow(provider, ioe, elem, i);
                break;
            }
        }
    }

    public void serializeItemsTyped(Object[] value, JsonGenerator gen, SerializerProvider provider)
    {
        final int len = value.length;
        TypeSerializer typeSer = _valueTypeSerializer;
        Object elem = null;
        int i = 0;
        try {
            final SerializerLookup lookup = this.serializerCache;
            for (; i < len; ++i) {
                elem = value[i];
                if (elem == null) {
                    provider.writeNull(gen);
                    continue;
                }
                Class<?> cc = elem.getClass();
                JsonSerializer ser = lookup.getSerializer(cc);
                if (ser == null) {
                    // This typed path always resolves by runtime class alone, without the declared
                    // element type.
                    ser = resolveForClass(lookup, cc, provider);
                }
                ser.serializeWithType(elem, gen, provider, typeSer);
            }
        } catch (Exception e) {
            wrapAndThrow(provider, e, elem, i);
        }
    }

    public final JsonSerializer resolveForClass(SerializerLookup requestCache,
            Class<?> type, SerializerProvider provider) {
        // The result carries both the serializer and a lookup. A new lookup replaces
        // serializerCache, so later serializeItems calls start from it.
        SerializerLookup.Result result = requestCache.findSerializerForClass(type, provider, _property);
        SerializerLookup newLookup = result.lookup;
        if (requestCache != newLookup) {
            this.serializerCache = newLookup;
        }
        return result.serializer;
    }

    public final JsonSerializer resolveForType(SerializerLookup requestCache,
            JavaType type, SerializerProvider provider) {
        SerializerLookup.Result result = requestCache.findSerializerForType(type, provider, _property);
        SerializerLookup newLookup = result.lookup;
        if (requestCache != newLookup) {
            this.serializerCache = newLookup;
        }
        return result.serializer;
    }
}
