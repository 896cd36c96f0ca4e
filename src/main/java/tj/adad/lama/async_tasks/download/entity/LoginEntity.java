package tj.adad.lama.async_tasks.download.entity;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Jackson entity for the login reply: the signed-in user's id and name.
 */
public class LoginEntity {

    @JsonProperty(required = false, value = "id")
    private Integer id;
    @JsonProperty(required = false, value = "name")
    private String name;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
