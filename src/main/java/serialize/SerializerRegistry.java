/*
 * Caches serializers in one map keyed by ClassKey, whose flag separates untyped entries (true)
 * from typed ones (false). From that map it lazily builds a RootSerializerProvider. Each add
 * method locks the registry, stores the entry and clears the cached provider when it adds a key
 * that was not there, so the next getCachedProvider call rebuilds it. Replacing an existing key
 * keeps the cached provider. Reads lock too, since HashMap is not thread-safe.
 */
package serialize;

import java.util.HashMap;
import java.util.concurrent.atomic.AtomicReference;

import lookup.RootSerializerProvider;
import model.ClassKey;
import mapper.JavaType;
import mapper.JsonSerializer;
import mapper.SerializerProvider;

/**
 * Helper class used for caching JsonSerializer instances.
 */
public final class SerializerRegistry
{
    /*
    /**********************************************************************
    /* Lookup table
    /**********************************************************************
     */

    public final HashMap<ClassKey,JsonSerializer<?>> _untypedTypes;
    
    /*
    /**********************************************************************
    /* Caching for built serializers
    /**********************************************************************
     */

    public final AtomicReference<RootSerializerProvider> _serializerProvider;

    /*
    /**********************************************************************
    /* Construction
    /**********************************************************************
     */

    public SerializerRegistry()
    {
        _untypedTypes = new HashMap<ClassKey, JsonSerializer<?>>(64);
        _serializerProvider = new AtomicReference<RootSerializerProvider>();
    }

    /*
    /**********************************************************************
    /* Public API
    /**********************************************************************
     */
    
    public final synchronized RootSerializerProvider buildSerializerProvider()
    {
        // The synchronized method lets only one thread create the provider; a second caller finds
        // the one already set.
        RootSerializerProvider p = _serializerProvider.get();
        if (p == null) {
            p = RootSerializerProvider.create(_untypedTypes);
            _serializerProvider.set(p);
        }
            
        return p;
    }

    public void addSerializer(Class<?> raw, JavaType javaType,
            JsonSerializer<?> ser, SerializerProvider provider) {
    	synchronized (this) {
    		// The same serializer is stored under the raw class and under the JavaType. The
    		// provider is dropped if either key is new.
    		Object old = _untypedTypes.put(new ClassKey(raw, false), ser);
    		Object old2 = _untypedTypes.put(new ClassKey(javaType, false), ser);
    		if (old == null || old2 == null) {
    			_serializerProvider.set(null);
    		}
    		// Resolution runs after storing and still under the lock, so a serializer that looks
    		// itself up during resolve finds its own entry.
    		if (ser instanceof ResolvableSerializer) {
    			((ResolvableSerializer)ser).resolve(provider);
    		}
		}
    }
    
    public void addTypedSerializer(JavaType javaType,
    		JsonSerializer<?> ser,
            SerializerProvider provider) {
    	synchronized (this) {
    		// Stores under the JavaType key only, with the typed (false) flag.
    		Object old2 = _untypedTypes.put(new ClassKey(javaType, false), ser);
    		if (old2 == null) {
    			_serializerProvider.set(null);
    		}
    		if (ser instanceof ResolvableSerializer) {
    			((ResolvableSerializer)ser).resolve(provider);
    		}
		}
    }
    
    public void addUntypedSerializer(Class<?> raw, JsonSerializer<?> ser) {
    	synchronized (this) {
    		// Untyped entries use the true flag, so they never collide with entries made by
    		// addSerializer for the same class.
    		Object old2 = _untypedTypes.put(new ClassKey(raw, true), ser);
    		if (old2 == null) {
    			_serializerProvider.set(null);
    		}
		}
    }

    /**
     * The fast path reads the AtomicReference without the lock and falls back to the synchronized
     * build only when no provider is cached.
     */
    public RootSerializerProvider getCachedProvider() {
    	RootSerializerProvider p = _serializerProvider.get();
        if (p != null) {
            return p;
        }
        return buildSerializerProvider();
    }
    
    public JsonSerializer<Object> findUntypedSerializer(Class<?> raw)
    {
    	// Looks up only entries made by addUntypedSerializer.
    	synchronized (this) {
    		@SuppressWarnings("unchecked")
    		JsonSerializer<Object> ko = (JsonSerializer<Object>) _untypedTypes.get(new ClassKey(raw, true));
    		return ko;
		}

    }
    
    public JsonSerializer<Object> findTypedSerializer(Class<?> raw)
    {
    	// Matches the raw-class key written by addSerializer.
    	synchronized (this) {
    		@SuppressWarnings("unchecked")
            JsonSerializer<Object> ko = (JsonSerializer<Object>) _untypedTypes.get(new ClassKey(raw, false));
    		return ko;
		}
    }
    
    /**
     * Matches the JavaType keys written by addSerializer and addTypedSerializer.
     */
    public JsonSerializer<Object> findSerializer(JavaType javaType)
    {
    	synchronized (this) {
    		@SuppressWarnings("unchecked")
            JsonSerializer<Object> ko = (JsonSerializer<Object>) _untypedTypes.get(new ClassKey(javaType, false));
    		return ko;
		}
    }


}
