package com.obrivio.simplenosql;

/**
 * One stored object: its bucket, its id within the bucket, and the data.
 */
public class NoSQLEntity<T> {

    /**
     * Bucket and id are fixed at construction and form the entity's key in the store; only the
     * data can change.
     */
    private final String bucket;
    private final String id;
    private T data;

    public NoSQLEntity(String bucket, String id) {
        this.bucket = bucket;
        this.id = id;
    }

    public String getBucket() {
        return bucket;
    }

    public String getId() {
        return id;
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }
}
