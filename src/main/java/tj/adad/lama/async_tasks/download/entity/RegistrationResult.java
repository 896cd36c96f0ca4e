package tj.adad.lama.async_tasks.download.entity;

/**
 * Jackson entity for the registration reply: the new user's id and name, the keys a login reply
 * carries too.
 */
public class RegistrationResult extends LoginEntity {
}
