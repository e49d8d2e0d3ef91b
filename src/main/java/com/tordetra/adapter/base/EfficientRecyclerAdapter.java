/*
 * RecyclerView adapter that inflates one layout for every row and creates each row holder by
 * reflection from the given class. The holder then fills itself from its item. The adapter owns
 * its own list of the initial items, appends more with addAll, and reports row taps to an optional
 * listener.
 */
package com.tordetra.adapter.base;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

/**
 * RecyclerView 的通用适配器：加载 layoutResId，用反射创建 viewHolderClass（需有 (View) 构造方法）。
 */
public class EfficientRecyclerAdapter<T> extends RecyclerView.Adapter<EfficientViewHolder<T>>
        implements EfficientAdapter<T> {

    private final int mLayoutResId;
    private final Class<? extends EfficientViewHolder<? extends T>> mViewHolderClass;
    private final List<T> mObjects;
    private OnItemClickListener<T> mOnItemClickListener;

    @SafeVarargs
    public EfficientRecyclerAdapter(int layoutResId, Class<? extends EfficientViewHolder<? extends T>> viewHolderClass,
            T... objects) {
        this.mLayoutResId = layoutResId;
        this.mViewHolderClass = viewHolderClass;
        // Copied into a new list because the list returned by Arrays.asList cannot grow, and
        // addAll must be able to append.
        this.mObjects = new ArrayList<T>(Arrays.asList(objects));
    }

    /**
     * Can be set or replaced at any time; the click handler reads it when the tap happens.
     */
    public void setOnItemClickListener(OnItemClickListener<T> listener) {
        this.mOnItemClickListener = listener;
    }

    /**
     * 追加数据并刷新
     */
    public void addAll(Collection<? extends T> collection) {
        mObjects.addAll(collection);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return mObjects.size();
    }

    @SuppressWarnings("unchecked")
    @Override
    public EfficientViewHolder<T> onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(mLayoutResId, parent, false);
        try {
            // getConstructor finds only a public constructor taking a single View. If that
            // constructor is missing or throws, the result is a RuntimeException naming the class.
            return (EfficientViewHolder<T>) mViewHolderClass.getConstructor(View.class).newInstance(view);
        } catch (Exception e) {
            throw new RuntimeException("无法创建 " + mViewHolderClass.getName(), e);
        }
    }

    @Override
    public void onBindViewHolder(final EfficientViewHolder<T> holder, int position) {
        final T object = mObjects.get(position);
        holder.updateView(holder.itemView.getContext(), object);
        // Replaced on each bind. The position is read at click time with getAdapterPosition, so it
        // follows later moves and may be RecyclerView.NO_POSITION, while object stays the item
        // bound here.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnItemClickListener != null) {
                    mOnItemClickListener.onItemClick(EfficientRecyclerAdapter.this, v, object,
                            holder.getAdapterPosition());
                }
            }
        });
    }
}
