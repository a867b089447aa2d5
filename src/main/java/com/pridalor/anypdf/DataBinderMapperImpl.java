package com.pridalor.anypdf;

import android.util.SparseIntArray;

import androidx.databinding.DataBinderMapper;

import java.util.ArrayList;
import java.util.List;

/**
 * Data-binding mapper for this module, which maps no layouts of its own.
 */
public class DataBinderMapperImpl extends DataBinderMapper {

  /**
   * Empty, so every layout lookup falls through to the dependencies below.
   */
  private static final SparseIntArray layoutIds = new SparseIntArray(0);

  @Override
  public List<DataBinderMapper> collectDependencies() {
    List<DataBinderMapper> result = new ArrayList<DataBinderMapper>(1);
    // Delegates to the base adapters mapper.
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    return result;
  }

}
