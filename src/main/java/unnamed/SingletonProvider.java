/*
 * Creates one instance lazily per provider, using double-checked locking on the provider object;
 * the volatile field lets other threads see the finished instance. If create returns null, the
 * next get calls it again.
 */
package unnamed;

/**
 * 单例提供者，首次获取时创建实例
 * @param <T> 实例类型
 */
public abstract class SingletonProvider<T> {

    /** 已创建的实例 */
    private volatile T instance;

    /**
     * 创建实例
     * @return 新的实例
     */
    public abstract T create();

    /**
     * 获取实例，首次调用时创建
     * @return 同一个实例
     */
    public T get() {
        if (instance == null) {
            synchronized (this) {
                if (instance == null) {
                    instance = create();
                }
            }
        }

        return instance;
    }

}
