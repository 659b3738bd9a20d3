/*
 * A generic RecyclerView adapter that inflates one layout for every row and wraps it in a
 * KnowledgeWaveHolder. onBindViewHolder passes each row's item to bindItem, which does nothing
 * here and is meant to be overridden by subclasses. startActivityWithBundle starts an activity
 * with the given bundle under the extra key data.
 */
package com.valteza.student.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class BaseRecyclerAdapter<T> extends RecyclerView.Adapter<KnowledgeWaveHolder> {
    /**
     * The constructor replaces this initial list with the caller's list, which is kept by
     * reference.
     */
    protected List<T> items = new ArrayList<>();
    private int layoutId;


    public BaseRecyclerAdapter(int layoutId, List<T> items) {
        this.layoutId = layoutId;
        this.items = items;
    }

    protected void startActivityWithBundle(Context context, Bundle data, Class c) {
        Intent intent = new Intent(context, c);
        intent.putExtra("data", data);
        context.startActivity(intent);
    }

    @Override
    public void onBindViewHolder(KnowledgeWaveHolder holder, int position) {
        bindItem(holder, items.get(position));
    }

    /**
     * Empty by default, so without an override the rows show only the inflated layout.
     */
    protected void bindItem(KnowledgeWaveHolder holder, T item) {
    }

    @Override
    public KnowledgeWaveHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false);
        KnowledgeWaveHolder holder = new KnowledgeWaveHolder(view);
        return holder;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

}
