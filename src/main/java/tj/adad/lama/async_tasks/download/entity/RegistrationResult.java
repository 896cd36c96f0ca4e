package tj.adad.lama.async_tasks.download.entity;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Jackson entity for the registration reply: the new user's id and name.
 */
public class RegistrationResult {

    @JsonProperty(required = false, value = "id")
    private Integer id;
    @JsonProperty(required = false, value = "name")
    private String name;

    public Integer getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
