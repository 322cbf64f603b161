/*
 * Parses one sort argument into a field of the project measures listing and a direction.
 */
package org.melrovex.history.model;

/**
 * One sort argument of the project measures listing: "+field" or "-field", where a leading space
 * is a '+' decoded from a URL.
 */
public record ProjectMeasuresSort(Field field, boolean ascending) {

  public enum Field {
    CURRENT_VALUE("value"),
    PROJECT_NAME("projectName");

    /**
     * The exact text expected after the sign in a sort argument.
     */
    private final String key;

    Field(String key) {
      this.key = key;
    }
  }

  public static ProjectMeasuresSort parse(String sortArgument) {
    // Only a leading space is rewritten, so " value" becomes "+value"; a space anywhere else is
    // kept and will fail the field match.
    String value = sortArgument.startsWith(" ") ? "+" + sortArgument.substring(1) : sortArgument;
    // Rejects input shorter than a sign plus one character, or input that does not start with a
    // sign, such as "value" or a lone "+".
    if (value.length() < 2 || (value.charAt(0) != '+' && value.charAt(0) != '-')) {
      throw new IllegalArgumentException(
        "Invalid sort argument '%s'. Expected value with format [+-]fieldName.".formatted(sortArgument));
    }
    String name = value.substring(1);
    // Compares the rest with each field key exactly, case included: "-projectName" gives
    // PROJECT_NAME descending, while "+Value" throws.
    for (Field field : Field.values()) {
      if (field.key.equals(name)) {
        return new ProjectMeasuresSort(field, value.charAt(0) == '+');
      }
    }
    throw new IllegalArgumentException("Invalid sort field: %s. Allowed fields are: [%s, %s]"
      .formatted(name, Field.CURRENT_VALUE.key, Field.PROJECT_NAME.key));
  }
}
