package serialize;

import mapper.JavaType;
import mapper.JsonSerializer;
import mapper.SerializationConfig;
import mapper.SerializerProvider;
import typing.TypeSerializer;

/**
 * Abstract factory for serializers and type serializers.
 */
public abstract class SerializerFactory
{
	/*
	/**********************************************************
	/* Public API
	/**********************************************************
	 */
	
    /**
     * Method called to construct a serializer for the specified type.
     * 
     * @param prov Currently used provider object
     * @param type
     */
    public abstract JsonSerializer<Object> findSerializerFor(SerializerProvider prov,
            JavaType type);

    /**
     * Method that can be called to determine type serializer needed
     * for the given base type.
     */
    public abstract TypeSerializer findTypeSerializer(SerializationConfig config,
            JavaType baseType);
    
    /*
    /**********************************************************
    /* Extended API, modifiers, customization
    /**********************************************************
    */
    public abstract JsonSerializer<?> modifySerializer(SerializationConfig config,
    		JavaType beanDesc,
            JsonSerializer<?> serializer);
}
