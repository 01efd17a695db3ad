package jalrarix.sdk4.keymanager;

/**
 * The pool that BinderPoolService hands out; BaseBinder asks it for BINDER_NONE (-1), the
 * IKeyManagerService.
 */
interface IBinderPool {
    IBinder queryBinder(int binderCode);
}
