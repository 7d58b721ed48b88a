/*
 * Lists programs, each with a drawable image loaded through Glide, a title and an optional
 * subtitle. A tap copies the program's id, image id, title and six t fields into intent extras. It
 * then starts the program screen from the row's own context and calls the optional listener with
 * the tapped row view. The list is fixed at construction.
 */
package adapters;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.RequestManager;
import com.norrovik.almaali.R;
import com.norrovik.school.ACTIVITIES.AC_SCHOOL_PROGRAM;

import java.util.List;

import models.ProgramItem;

/**
 * Program rows. A tap opens AC_SCHOOL_PROGRAM with the item's fields as extras, then tells the
 * listener.
 */
public class ProgramAdapter extends RecyclerView.Adapter<ProgramAdapter.ViewHolder> {
    private final RequestManager glide;
    private final List<ProgramItem> list;
    /**
     * May be null. It is told about a tap only after the program screen has been asked to start.
     */
    private final View.OnClickListener listener;

    public ProgramAdapter(RequestManager glide, List<ProgramItem> list, View.OnClickListener listener) {
        this.glide = glide;
        this.list = list;
        this.listener = listener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_program, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        final ProgramItem p = list.get(position);
        glide.load(p.resId).into(holder.img);
        holder.title.setText(p.title);
        holder.subTitle.setText(p.subTitle);
        // A null or empty subtitle hides the line. A non-empty one has to make it visible again,
        // because holders are reused.
        holder.subTitle.setVisibility(p.subTitle != null && p.subTitle.length() > 0 ? View.VISIBLE : View.GONE);
        holder.itemView.setOnClickListener(v -> openProgram(v, p));
    }

    private void openProgram(View v, ProgramItem p) {
        Context context = v.getContext();
        Intent intent = new Intent(context, AC_SCHOOL_PROGRAM.class);
        // Each extra key pairs with one field; for example, t21 goes out as p_T21. The receiving
        // screen must read the same keys.
        intent.putExtra("p_id", p.id);
        intent.putExtra("p_res_id", p.resId);
        intent.putExtra("p_title", p.title);
        intent.putExtra("p_T11", p.t11);
        intent.putExtra("p_T12", p.t12);
        intent.putExtra("p_T21", p.t21);
        intent.putExtra("p_T22", p.t22);
        intent.putExtra("p_T31", p.t31);
        intent.putExtra("p_T32", p.t32);
        context.startActivity(intent);
        if (listener != null) {
            listener.onClick(v);
        }
    }

    @Override
    public int getItemCount() {
        return list == null ? 0 : list.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final ImageView img;
        final TextView title, subTitle;

        ViewHolder(View v) {
            super(v);
            img = v.findViewById(R.id.IMG);
            title = v.findViewById(R.id.TXT_TITLE);
            subTitle = v.findViewById(R.id.TXT_SUB);
        }
    }
}
