/*
 * Configures the shared Universal Image Loader singleton and offers helpers that build display
 * options, show an image in a view and read a bitmap back from memory. initImageLoader must run
 * with a Context before displayImage or loadImageWithUri, because both go through the same
 * ImageLoader instance taken in the constructor.
 */
package cn.syritra.service;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import cn.syritra.log.Logger;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;

import java.util.List;

/**
 * 加载远程图片的工具类
 */
public class ImageLoaderService {
    private final static Logger LOG = Logger.getLogger(ImageLoaderService.class);

    private final ImageLoader mImageLoader;
    /**
     * Byte sizes: Mb is 1,048,576, so the disk cache is 52,428,800 bytes and the memory cache is
     * 3,145,728 bytes.
     */
    private static int Mb = 1024 * 1024;
    private static int DISC_CACHE_SIZE = 50 * Mb;       //本地磁盘缓存大小
    private static int MEMORY_CACHE_SIZE = 3 * Mb;        //内存缓存大小
    private static int THREAD_POOL_SIZE = 3;
    private static final int SOCKET_BUFFER_SIZE = 8 * 1024;
    private static final int SECOND = 1000;
    /**
     * 5 * 1000 gives 5000 ms, passed to BaseImageDownloader as its connect timeout.
     */
    private static final int SOCKET_TIMEOUT_IN_MILLISECONDS = 5 * SECOND;

    public ImageLoaderService() {
        this.mImageLoader = ImageLoader.getInstance();
    }

    public void initImageLoader(Context context) {
        // Thread.NORM_PRIORITY is 5, so loader threads run at priority 3, below normal work; LIFO
        // order serves the most recently requested images first, and disk cache files are named by
        // the MD5 of their URI.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
                .threadPoolSize(THREAD_POOL_SIZE)
                .threadPriority(Thread.NORM_PRIORITY - 2)
                .denyCacheImageMultipleSizesInMemory()//内存中不缓存同一图片的多种尺寸
                .memoryCacheSize(MEMORY_CACHE_SIZE) //设置内存缓存大小
                .diskCacheFileNameGenerator(new Md5FileNameGenerator())
                .imageDownloader(new BaseImageDownloader(context, SOCKET_TIMEOUT_IN_MILLISECONDS, SOCKET_BUFFER_SIZE))
                .diskCacheSize(DISC_CACHE_SIZE) //设置本地磁盘缓存大小
                .diskCacheFileCount(1000)           //设置本地磁盘缓存的文件数量
                .tasksProcessingOrder(QueueProcessingType.LIFO)
                .writeDebugLogs()
                .build();

        mImageLoader.init(config);
    }

    /**
     * One drawable resource id serves as the placeholder while loading, for an empty URI and on
     * failure; images are cached in memory and on disk and fade in over 20 ms.
     */
    public DisplayImageOptions defaultDisplayImageOptionsBuilder(int showImages) {
        return new DisplayImageOptions.Builder()
                .showImageOnLoading(showImages)
                .showImageForEmptyUri(showImages)
                .showImageOnFail(showImages)
                .imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .resetViewBeforeLoading(true)
                .displayer(new FadeInBitmapDisplayer(20))
                .build();
    }

    public void displayImage(String imageUri, ImageView imageView, DisplayImageOptions options, ImageLoadingListener imageLoadingListener) {
        mImageLoader.displayImage(imageUri, imageView, options, imageLoadingListener);
    }

    /**
     * Checks only the memory cache, with no disk or network access; the first cached bitmap for
     * the URI is returned, or null when none is cached.
     */
    public Bitmap loadImageWithUri(String uri) {
       List<Bitmap> bitmaps = MemoryCacheUtils.findCachedBitmapsForImageUri(uri, mImageLoader.getMemoryCache());
       return bitmaps.isEmpty() ? null : bitmaps.get(0);
    }


}
