package unnamed;

import java.util.Collection;
import java.util.List;

/**
 * Turns a collection of Content into a list. Result order and size are left to the implementation.
 */
public interface ItemConverter {
    /**
     *
     * @param contents : 原始数据
     * @return 经过转换后的数据
     */
    List<Content> convert(Collection<Content> contents);
}
