/*
 * Writes one bean property. Subclasses read the value through extractValue, and the static helpers
 * turn the inclusion setting into the include flag and suppress value passed to
 * BeanSerializerBase. serializeAsField and serializeAsElement share one pipeline: extract the
 * value, handle null, pick a serializer, apply suppression, check for a direct self-reference,
 * then write with or without type info. serializeAsElement writes propertyName and drops a null
 * when there is no null serializer. serializeAsField writes no name and emits JSON null.
 */
package serialize;

import java.io.Serializable;

import model.AnnotatedMember;
import annotation.JsonInclude;
import output.JsonGenerator;
import mapper.JavaType;
import mapper.JsonSerializer;
import mapper.SerializerProvider;
import resolve.ContextualResolver;
import bean.BeanDescription;
import bean.BeanPropertyDefinition;
import typing.TypeSerializer;

/**
 * Abstract property writer whose value is obtained through
 * {@link #extractValue}.
 */
@SuppressWarnings("serial")
public abstract class BeanPropertyWriter extends BeanSerializerBase
        implements Serializable
{
	/*
    /**********************************************************************
    /* Construction
    /**********************************************************************
     */

    /**
     * Method called to construct implementation
     * 
     */
	public BeanPropertyWriter(
            BeanDescription beanDesc,
            AnnotatedMember annotatedField,
            JavaType propertyType,
            JsonSerializer<?> enumSerializer,
            TypeSerializer typeSer,
            JavaType runtimeType,
            JsonInclude.InclusionValue inclV,
            Class<?>[] included)
    {
        // The class info comes from beanDesc, and both inclusion values are derived from the same
        // inclV.
        super(beanDesc, beanDesc.getClassInfo(), annotatedField,
                propertyType, enumSerializer, typeSer, runtimeType,
                isIncludable(inclV), getSuppressValue(inclV), included);
    }
    
    /**
     * False for a null setting and for ALWAYS or USE_DEFAULTS; for example, NON_NULL gives true.
     */
    public static boolean isIncludable(JsonInclude.InclusionValue inclusion)
    {
    	if (inclusion == null) {
    		return false;
    	}
    	JsonInclude.Inclusion valueInclusion = inclusion.getValueInclusion();
    	return valueInclusion != JsonInclude.Inclusion.ALWAYS && valueInclusion != JsonInclude.Inclusion.USE_DEFAULTS;
    }
    
    public static Object getSuppressValue(JsonInclude.InclusionValue inclusion)
    {
    	// Boolean.FALSE is a real suppress value. Example: with a null inclusion, a property whose
    	// value equals Boolean.FALSE matches suppressValue.equals(value) in serializeAsField and
    	// is replaced by serializeFields.
    	if (inclusion == null) {
    		return Boolean.FALSE;
    	}
    	JsonInclude.Inclusion valueInclusion = inclusion.getValueInclusion();
    	// Any other inclusion value suppresses values that the chosen serializer reports as empty;
    	// ALWAYS, NON_NULL and USE_DEFAULTS fall through to null, which turns off value
    	// suppression.
    	if (valueInclusion != JsonInclude.Inclusion.ALWAYS
    			&& valueInclusion != JsonInclude.Inclusion.NON_NULL
    			&& valueInclusion != JsonInclude.Inclusion.USE_DEFAULTS) {
    		return MARKER_FOR_EMPTY;
    	}
    	return null;
    }

    /*
    /**********************************************************************
    /* Abstract methods
    /**********************************************************************
     */

    public abstract Object extractValue(Object bean, JsonGenerator gen, SerializerProvider provider);
   
    public abstract BeanPropertyWriter withFilter(ContextualResolver provider, BeanPropertyDefinition prop,
    		BeanDescription beanDesc, JavaType type);

    /**
     * Serializes the extracted value without writing the property name;
     * a null value is written with the null serializer or as JSON null.
     */
    @Override
    public void serializeAsField(Object bean, JsonGenerator gen,
            SerializerProvider prov)
    {
        Object value = extractValue(bean, gen, prov);
        // A null value never reaches suppression or the cycle check.
        if (value == null) {
        	if (nullSerializer != null) {
        		nullSerializer.serialize(null, gen, prov);
        	} else {
            	gen.writeNull();
        	}
            return;
        }
        // A serializer fixed at construction wins. Otherwise the runtime class is looked up in
        // dynamicSerializers and, on a miss, resolved through resolveDynamic.
        JsonSerializer<Object> ser = serializer;
        if (ser == null) {
            Class<?> cls = value.getClass();
            ser = dynamicSerializers.find(cls);
            if (ser == null) { // nope, need to look up
            	ser = resolveDynamic(dynamicSerializers, cls, prov);
            }
        }
        // MARKER_FOR_EMPTY is compared by identity, while any other suppress value is compared
        // with equals. A suppressed value is replaced by serializeFields on the bean and is not
        // written.
        if (suppressValue != null) {
        	if (MARKER_FOR_EMPTY == suppressValue) {
            	if (ser.isEmpty(prov, value)) {
                    serializeFields(bean, gen, prov);
            		return;
            	}
            } else if (suppressValue.equals(value)) {
                serializeFields(bean, gen, prov);
            	return;
            }
        }
        // For non-nulls, simple check for direct cycles
        if (value == bean) {
        	// Only a property whose value is the bean itself is detected. When handleSelfReference
        	// returns false, the value is written normally.
        	if (handleSelfReference(bean, gen, prov, ser)) {
        		return;
        	}
        }
        // With a type serializer, the value is written with type information.
        if (typeSerializer == null) {
        	ser.serialize(value, gen, prov);
        } else {
        	ser.serializeWithType(value, gen, prov, typeSerializer);
        }
    }


    @Override
    public void serializeAsElement(Object bean, JsonGenerator gen,
    		SerializerProvider prov)
    {
        Object value = extractValue(bean, gen, prov);
        // Without a null serializer, a null property is skipped entirely, name included.
        if (value == null) {
        	if (nullSerializer != null) {
            	gen.writeFieldName(propertyName);
        		nullSerializer.serialize(null, gen, prov);
        	}
            return;
        }
        JsonSerializer<Object> ser = serializer;
        if (ser == null) {
            Class<?> cls = value.getClass();
            ser = dynamicSerializers.find(cls);
            if (ser == null) { // nope, need to look up
            	ser = resolveDynamic(dynamicSerializers, cls, prov);
            }
        }	
        // Suppression here just returns, unlike serializeAsField, which calls serializeFields.
        if (suppressValue != null) {
        	if (MARKER_FOR_EMPTY == suppressValue) {
            	if (ser.isEmpty(prov, value)) {
            		return;
            	}
            } else if (suppressValue.equals(value)) {
        		return;
            }
        }
        // For non-nulls, simple check for direct cycles
        if (value == bean) {
        	if (handleSelfReference(bean, gen, prov, ser)) {
        		return;
        	}
        }
    	// The name is written only after every skip check, so a skipped property leaves no name
    	// behind.
    	gen.writeFieldName(propertyName);
    	if (typeSerializer == null) {
    		ser.serialize(value, gen, prov);
    	} else {
    		ser.serializeWithType(value, gen, prov, typeSerializer);
    	}
    }

}
