package com.fenrino.tipspinzowner.clubowner;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.app.ProgressDialog;
import android.support.v7.widget.RecyclerView;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;

import com.fenrino.tipspinzowner.R;
public class FragmentDjOnlineRequests extends Fragment {

    ProgressDialog pd;
    RecyclerView onlineReqList;
    DjOnlineRequestAdapter adapter;
    ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
    JSONArray djOnlineRequest = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_dj_online_requests, container, false);
    }
}
