/*
 * One labelled row for a detail group. It is fixed once built and has getters only. The
 * three-argument constructor always makes a row that is not clickable.
 */
package Adapters;

/**
 * One row of a detail group: a label, the text shown as its value and the object the row is
 * about. The label is kept as given, since the screens tell rows apart by its reference.
 */
public class DescriptionValuePair {
    private String description;
    private String valueString;
    private Object valueObject;
    /**
     * Set only by the constructors; the three-argument one passes false.
     */
    private boolean isClickable;

    public DescriptionValuePair(String description, String valueString, Object valueObject) {
        this(description, valueString, valueObject, false);
    }

    public DescriptionValuePair(String description, String valueString, Object valueObject, boolean isClickable) {
        this.description = description;
        this.valueString = valueString;
        this.valueObject = valueObject;
        this.isClickable = isClickable;
    }

    public String getDescription() {
        return description;
    }

    public String getValueString() {
        return valueString;
    }

    public Object getValueObject() {
        return valueObject;
    }

    public boolean getIsClickable() {
        return isClickable;
    }
}
