/*
 * Declares an empty public class that has no state and no behavior.
 */
package tj.adad.lama.async_tasks.upload;

public class UploadManager {}
