package com.daltevex.resources.properties;

import java.util.Properties;

/**
 * Named settings stored with a survey.
 */
public class PropertiesModel extends Properties {
    /**
     * Fixes the serialized form's version, since Properties is Serializable.
     */
    static final long serialVersionUID = 1L;
}
