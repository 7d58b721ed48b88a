/*
 * Binds students to rows with a name, two text lines and a circle-cropped picture loaded through
 * the given RequestManager. Taps and long presses reach the listener through RowClicks with the
 * adapter position, and getStudent maps that position back to a Student. setStudents replaces the
 * list and leaves refreshing to the caller.
 */
package adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.RequestManager;
import com.norrovik.almaali.R;

import java.util.List;

import db.Student;
import listeners.StudentClickListener;

/**
 * Student rows: name, branch/department line, class/division line and picture.
 */
public class StudentAdapter extends RecyclerView.Adapter<StudentAdapter.ViewHolder> {
    private final RequestManager glide;
    private List<Student> students;
    /**
     * Read at click time, so it may be set or changed after rows are bound. While it is null,
     * clicks do nothing.
     */
    private StudentClickListener clickListener;

    /**
     * The context argument is not stored.
     */
    public StudentAdapter(RequestManager glide, List<Student> students, Context context) {
        this.glide = glide;
        this.students = students;
    }

    public void setClickListener(StudentClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public void setStudents(List<Student> students) {
        this.students = students;
    }

    public Student getStudent(int position) {
        // The position must index the current list, so after setStudents the caller has to notify
        // the adapter before positions line up again.
        return students.get(position);
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_student, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        Student s = students.get(position);
        holder.name.setText(s.stuName);
        holder.branDep.setText(s.branDep);
        holder.classDiv.setText(s.classDiv);
        // A null or empty URL clears the view's Glide request, so a recycled row does not keep
        // another student's picture.
        if (s.imgUrl != null && s.imgUrl.length() > 0) {
            glide.load(s.imgUrl).circleCrop().into(holder.img);
        } else {
            glide.clear(holder.img);
        }
    }

    @Override
    public int getItemCount() {
        return students == null ? 0 : students.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        final TextView name, branDep, classDiv;
        final ImageView img;

        ViewHolder(View v) {
            super(v);
            name = v.findViewById(R.id.TXT_NAME);
            branDep = v.findViewById(R.id.TXT_BRAN_DEP);
            classDiv = v.findViewById(R.id.TXT_CLASS_DIV);
            img = v.findViewById(R.id.IMG);
            RowClicks.attach(this, () -> clickListener);
        }
    }
}
