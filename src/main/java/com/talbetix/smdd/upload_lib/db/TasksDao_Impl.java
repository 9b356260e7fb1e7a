/*
 * Stores upload task records in a Room-managed SQLite table named tasks and reads them back as
 * TaskInfoModel objects. The constructor sets up the write statements once: an insert that
 * replaces any conflicting row, an update matched on taskId, and two deletes. Each write runs in
 * its own transaction on the shared database. Each read binds its arguments, walks the cursor and
 * copies every column back into a fresh model. Three converter instances turn the path, the
 * split-file list and the status into their stored forms and back, and each shared delete
 * statement and query object acquired here is released in a finally block, so it returns to reuse
 * even after an exception.
 */
package com.talbetix.smdd.upload_lib.db;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.room.util.StringUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.talbetix.smdd.upload_lib.status.TaskStatus;
import com.talbetix.smdd.upload_lib.task.TaskInfoModel;

import java.util.ArrayList;
import java.util.List;

/**
 * Every method runs synchronously on the caller's thread against the one database passed to the
 * constructor, so a caller must not invoke it from a thread where blocking database work is
 * disallowed.
 */
@SuppressWarnings("unchecked")
public final class TasksDao_Impl implements TasksDao {
  /**
   * Supplies the transactions, shared statements and cursors used by every method; it is set once
   * and never replaced.
   */
  private final RoomDatabase __db;

  /**
   * Reused for every call to insert. Its statement text is supplied below, and binding fills all
   * thirteen columns from one model.
   */
  private final EntityInsertionAdapter<TaskInfoModel> __insertionAdapterOfTaskInfoModel;

  /**
   * One converter instance is created per DAO and shared by the insert, the update and every read,
   * so all paths store and parse the path column the same way.
   */
  private final FileConverters __fileConverters = new FileConverters();

  /**
   * Shared by writes and reads for the splitFiles column, so a list written through insert or
   * update is parsed back by the same converter in every query.
   */
  private final FileListConverters __fileListConverters = new FileListConverters();

  /**
   * Used both to bind status values on writes and in the IN and NOT IN filters, and to rebuild the
   * status on reads, so stored numbers and filter numbers always agree.
   */
  private final StatusConverters __statusConverters = new StatusConverters();

  /**
   * Backs both updateTaskInfo and updateTasks, so single and batch updates share one statement
   * text and one binding routine.
   */
  private final EntityDeletionOrUpdateAdapter<TaskInfoModel> __updateAdapterOfTaskInfoModel;

  /**
   * Holds the statement for deleteAll; acquire and release let one compiled statement be reused
   * across calls.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  /**
   * Holds the parameterised delete used by delete(id); its single argument is rebound on every
   * call before execution.
   */
  private final SharedSQLiteStatement __preparedStmtOfDelete;

  /**
   * Only the SQL text and binding logic are supplied here; the statements themselves are compiled
   * when first acquired, so constructing the DAO does not touch the database.
   */
  public TasksDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfTaskInfoModel = new EntityInsertionAdapter<TaskInfoModel>(__db) {
      @Override
      public String createQuery() {
        // With OR REPLACE, a row that clashes on a key constraint is removed and the new values
        // written in its place, so inserting a model whose key already exists overwrites that row
        // instead of failing.
        return "INSERT OR REPLACE INTO `tasks` (`taskId`,`createTime`,`uri`,`path`,`size`,`name`,`md5`,`authorization`,`expires`,`splitFiles`,`progress`,`percent`,`taskStatus`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      // Bind positions are one-based and follow the column order in the INSERT text exactly;
      // moving a column in the query without moving its bind call would store values in the wrong
      // columns.
      @Override
      public void bind(SupportSQLiteStatement stmt, TaskInfoModel value) {
        // Boxed or reference values are checked first because passing a null Long or Double
        // straight to bindLong or bindDouble would fail on unboxing; a null becomes SQL NULL
        // instead.
        if (value.getTaskId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getTaskId());
        }
        if (value.getCreateTime() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindLong(2, value.getCreateTime());
        }
        if (value.getUri() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getUri());
        }
        // The path is turned into text by the file converter first; whatever string it returns is
        // stored, and a null result is stored as NULL.
        final String _tmp = __fileConverters.fileToString(value.getPath());
        if (_tmp == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, _tmp);
        }
        if (value.getSize() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindLong(5, value.getSize());
        }
        if (value.getName() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getName());
        }
        if (value.getMd5() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getMd5());
        }
        if (value.getAuthorization() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getAuthorization());
        }
        if (value.getExpires() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindLong(9, value.getExpires());
        }
        // The split-file list is stored as one text value produced by the list converter, with a
        // null result stored as NULL.
        final String _tmp_1 = __fileListConverters.listToString(value.getSplitFiles());
        if (_tmp_1 == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, _tmp_1);
        }
        if (value.getProgress() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindLong(11, value.getProgress());
        }
        if (value.getPercent() == null) {
          stmt.bindNull(12);
        } else {
          // The percent value is widened to double for binding; reads use getFloat, so a value
          // such as 0.5 comes back as the same float.
          stmt.bindDouble(12, value.getPercent());
        }
        // Status has no null branch: the converter yields a number that is bound directly, so this
        // column is never written as NULL from here.
        stmt.bindLong(13, __statusConverters.statusToInt(value.getTaskStatus()));
      }
    };
    this.__updateAdapterOfTaskInfoModel = new EntityDeletionOrUpdateAdapter<TaskInfoModel>(__db) {
      @Override
      public String createQuery() {
        // OR ABORT makes a constraint violation abort this statement with an error. If no row has
        // the given taskId, nothing changes and no error is raised.
        return "UPDATE OR ABORT `tasks` SET `taskId` = ?,`createTime` = ?,`uri` = ?,`path` = ?,`size` = ?,`name` = ?,`md5` = ?,`authorization` = ?,`expires` = ?,`splitFiles` = ?,`progress` = ?,`percent` = ?,`taskStatus` = ? WHERE `taskId` = ?";
      }

      // Positions 1 to 13 mirror the insert binding; position 14 feeds the WHERE clause.
      @Override
      public void bind(SupportSQLiteStatement stmt, TaskInfoModel value) {
        if (value.getTaskId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getTaskId());
        }
        if (value.getCreateTime() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindLong(2, value.getCreateTime());
        }
        if (value.getUri() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getUri());
        }
        final String _tmp = __fileConverters.fileToString(value.getPath());
        if (_tmp == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, _tmp);
        }
        if (value.getSize() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindLong(5, value.getSize());
        }
        if (value.getName() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getName());
        }
        if (value.getMd5() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getMd5());
        }
        if (value.getAuthorization() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getAuthorization());
        }
        if (value.getExpires() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindLong(9, value.getExpires());
        }
        final String _tmp_1 = __fileListConverters.listToString(value.getSplitFiles());
        if (_tmp_1 == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, _tmp_1);
        }
        if (value.getProgress() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindLong(11, value.getProgress());
        }
        if (value.getPercent() == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindDouble(12, value.getPercent());
        }
        // Same status conversion as on insert, so a status written by either path is stored as the
        // same number.
        stmt.bindLong(13, __statusConverters.statusToInt(value.getTaskStatus()));
        // The WHERE value is the model's own taskId, the same value bound to the SET clause, so
        // this update can change every column of the matching row but cannot move it to a
        // different taskId. A null taskId matches no row, because NULL never compares equal.
        if (value.getTaskId() == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindString(14, value.getTaskId());
        }
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "delete from tasks";
        return _query;
      }
    };
    this.__preparedStmtOfDelete = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "delete  from tasks  where taskId = ?";
        return _query;
      }
    };
  }

  /**
   * Runs the replacing insert inside a single transaction.
   */
  @Override
  public void insert(final TaskInfoModel task) {
    // Throws if called while a suspending transaction is open, so this blocking write is not mixed
    // into one.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // The adapter acquires its shared statement, binds the model, executes and releases the
      // statement itself.
      __insertionAdapterOfTaskInfoModel.insert(task);
      // Marking success before endTransaction is what commits; if the insert throws, this line is
      // skipped and endTransaction rolls back.
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Updates the single row whose taskId matches the model; the count of changed rows reported by
   * the adapter is discarded, so a missing row goes unnoticed by the caller.
   */
  @Override
  public void updateTaskInfo(final TaskInfoModel task) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // The adapter binds all fourteen arguments from the model and executes the UPDATE once.
      __updateAdapterOfTaskInfoModel.handle(task);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Applies every update in one transaction: either all rows are changed or, if any statement
   * throws, none are. An empty list runs no statements and commits an empty transaction.
   */
  @Override
  public void updateTasks(final List<TaskInfoModel> tasks) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Rebinds and executes the same update once per element, in list order.
      __updateAdapterOfTaskInfoModel.handleMultiple(tasks);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Removes every row from the table in one transaction.
   */
  @Override
  public void deleteAll() {
    __db.assertNotSuspendingTransaction();
    // The statement is acquired before the transaction begins and released after it ends, both in
    // this order, so the shared statement is never handed back while still in use.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      // Releasing in finally returns the shared statement even when the delete throws, so the next
      // call can reuse it.
      __preparedStmtOfDeleteAll.release(_stmt);
    }
  }

  /**
   * Deletes the row whose taskId equals the argument; a taskId with no matching row simply deletes
   * nothing.
   */
  @Override
  public void delete(final String id) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDelete.acquire();
    int _argIndex = 1;
    // A null id is bound as NULL, and since NULL never compares equal in SQL, the delete then
    // removes no rows.
    if (id == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, id);
    }
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDelete.release(_stmt);
    }
  }

  /**
   * Returns every row as a new list of models, in the order SQLite yields them; an empty table
   * gives an empty list, not null.
   */
  @Override
  public List<TaskInfoModel> getAll() {
    final String _sql = "SELECT * FROM tasks ";
    // The query object comes from a shared pool sized for zero arguments and must be released once
    // the cursor is done.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    // Runs the query without copying the cursor and without a cancellation signal.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column positions are looked up once by name before the loop instead of per row; a missing
      // column throws here instead of yielding wrong data.
      final int _cursorIndexOfTaskId = CursorUtil.getColumnIndexOrThrow(_cursor, "taskId");
      final int _cursorIndexOfCreateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "createTime");
      final int _cursorIndexOfUri = CursorUtil.getColumnIndexOrThrow(_cursor, "uri");
      final int _cursorIndexOfPath = CursorUtil.getColumnIndexOrThrow(_cursor, "path");
      final int _cursorIndexOfSize = CursorUtil.getColumnIndexOrThrow(_cursor, "size");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfMd5 = CursorUtil.getColumnIndexOrThrow(_cursor, "md5");
      final int _cursorIndexOfAuthorization = CursorUtil.getColumnIndexOrThrow(_cursor, "authorization");
      final int _cursorIndexOfExpires = CursorUtil.getColumnIndexOrThrow(_cursor, "expires");
      final int _cursorIndexOfSplitFiles = CursorUtil.getColumnIndexOrThrow(_cursor, "splitFiles");
      final int _cursorIndexOfProgress = CursorUtil.getColumnIndexOrThrow(_cursor, "progress");
      final int _cursorIndexOfPercent = CursorUtil.getColumnIndexOrThrow(_cursor, "percent");
      final int _cursorIndexOfTaskStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "taskStatus");
      // The row count only presizes the list; the loop below still decides how many items are
      // added.
      final List<TaskInfoModel> _result = new ArrayList<TaskInfoModel>(_cursor.getCount());
      // Each iteration builds a fresh model, so no two list entries share an object.
      while(_cursor.moveToNext()) {
        final TaskInfoModel _item;
        _item = new TaskInfoModel();
        final String _tmpTaskId;
        _tmpTaskId = _cursor.getString(_cursorIndexOfTaskId);
        _item.setTaskId(_tmpTaskId);
        final Long _tmpCreateTime;
        // Nullable numeric columns are checked with isNull first so that a NULL becomes a null
        // field instead of a primitive value.
        if (_cursor.isNull(_cursorIndexOfCreateTime)) {
          _tmpCreateTime = null;
        } else {
          _tmpCreateTime = _cursor.getLong(_cursorIndexOfCreateTime);
        }
        _item.setCreateTime(_tmpCreateTime);
        final String _tmpUri;
        _tmpUri = _cursor.getString(_cursorIndexOfUri);
        _item.setUri(_tmpUri);
        final String _tmp;
        _tmp = _cursor.getString(_cursorIndexOfPath);
        // The stored text is handed to the file converter, which produces the path value set on
        // the model.
        _item.setPath(__fileConverters.stringToFile(_tmp));
        final Long _tmpSize;
        if (_cursor.isNull(_cursorIndexOfSize)) {
          _tmpSize = null;
        } else {
          _tmpSize = _cursor.getLong(_cursorIndexOfSize);
        }
        _item.setSize(_tmpSize);
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        _item.setName(_tmpName);
        final String _tmpMd5;
        _tmpMd5 = _cursor.getString(_cursorIndexOfMd5);
        _item.setMd5(_tmpMd5);
        final String _tmpAuthorization;
        _tmpAuthorization = _cursor.getString(_cursorIndexOfAuthorization);
        _item.setAuthorization(_tmpAuthorization);
        final Integer _tmpExpires;
        if (_cursor.isNull(_cursorIndexOfExpires)) {
          _tmpExpires = null;
        } else {
          // Expires is read as an Integer here, while writes bind it through bindLong.
          _tmpExpires = _cursor.getInt(_cursorIndexOfExpires);
        }
        _item.setExpires(_tmpExpires);
        final String _tmp_1;
        _tmp_1 = _cursor.getString(_cursorIndexOfSplitFiles);
        // The stored text is parsed back into the split-file list by the same converter that wrote
        // it.
        _item.setSplitFiles(__fileListConverters.stringToList(_tmp_1));
        final Integer _tmpProgress;
        if (_cursor.isNull(_cursorIndexOfProgress)) {
          _tmpProgress = null;
        } else {
          _tmpProgress = _cursor.getInt(_cursorIndexOfProgress);
        }
        _item.setProgress(_tmpProgress);
        final Float _tmpPercent;
        if (_cursor.isNull(_cursorIndexOfPercent)) {
          _tmpPercent = null;
        } else {
          // Percent was written as a double but is read back as a float.
          _tmpPercent = _cursor.getFloat(_cursorIndexOfPercent);
        }
        _item.setPercent(_tmpPercent);
        final int _tmp_2;
        // Status is read with getInt without a null check and handed straight to the converter,
        // matching the write path that never stores NULL here.
        _tmp_2 = _cursor.getInt(_cursorIndexOfTaskStatus);
        _item.setTaskStatus(__statusConverters.intToStatus(_tmp_2));
        _result.add(_item);
      }
      return _result;
    } finally {
      // Closing the cursor and releasing the query object happen even when mapping throws, so
      // neither leaks from the pool.
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Returns rows whose status is not any of the given values. A null array throws at the length
   * read, before any query runs.
   */
  @Override
  public List<TaskInfoModel> getAllTaskWithoutStatus(final TaskStatus[] taskStatus) {
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("SELECT ");
    _stringBuilder.append("*");
    _stringBuilder.append(" FROM tasks where taskStatus NOT IN (");
    // The array length sets both the placeholder count and the argument count. With an empty array
    // the SQL ends in NOT IN (), which SQLite accepts and which matches every row.
    final int _inputSize = taskStatus.length;
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    // Example: two statuses give NOT IN (?,?) and an argument count of 2, and the loop below binds
    // indexes 1 and 2.
    final int _argCount = 0 + _inputSize;
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    // Each status is converted to its stored number, so the filter compares against the same
    // values writes produce.
    for (TaskStatus _item : taskStatus) {
      _statement.bindLong(_argIndex, __statusConverters.statusToInt(_item));
      _argIndex ++;
    }
    __db.assertNotSuspendingTransaction();
    // From here on the mapping is the same column-by-column copy used by getAll.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfTaskId = CursorUtil.getColumnIndexOrThrow(_cursor, "taskId");
      final int _cursorIndexOfCreateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "createTime");
      final int _cursorIndexOfUri = CursorUtil.getColumnIndexOrThrow(_cursor, "uri");
      final int _cursorIndexOfPath = CursorUtil.getColumnIndexOrThrow(_cursor, "path");
      final int _cursorIndexOfSize = CursorUtil.getColumnIndexOrThrow(_cursor, "size");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfMd5 = CursorUtil.getColumnIndexOrThrow(_cursor, "md5");
      final int _cursorIndexOfAuthorization = CursorUtil.getColumnIndexOrThrow(_cursor, "authorization");
      final int _cursorIndexOfExpires = CursorUtil.getColumnIndexOrThrow(_cursor, "expires");
      final int _cursorIndexOfSplitFiles = CursorUtil.getColumnIndexOrThrow(_cursor, "splitFiles");
      final int _cursorIndexOfProgress = CursorUtil.getColumnIndexOrThrow(_cursor, "progress");
      final int _cursorIndexOfPercent = CursorUtil.getColumnIndexOrThrow(_cursor, "percent");
      final int _cursorIndexOfTaskStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "taskStatus");
      final List<TaskInfoModel> _result = new ArrayList<TaskInfoModel>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final TaskInfoModel _item_1;
        _item_1 = new TaskInfoModel();
        final String _tmpTaskId;
        _tmpTaskId = _cursor.getString(_cursorIndexOfTaskId);
        _item_1.setTaskId(_tmpTaskId);
        final Long _tmpCreateTime;
        if (_cursor.isNull(_cursorIndexOfCreateTime)) {
          _tmpCreateTime = null;
        } else {
          _tmpCreateTime = _cursor.getLong(_cursorIndexOfCreateTime);
        }
        _item_1.setCreateTime(_tmpCreateTime);
        final String _tmpUri;
        _tmpUri = _cursor.getString(_cursorIndexOfUri);
        _item_1.setUri(_tmpUri);
        final String _tmp;
        _tmp = _cursor.getString(_cursorIndexOfPath);
        _item_1.setPath(__fileConverters.stringToFile(_tmp));
        final Long _tmpSize;
        if (_cursor.isNull(_cursorIndexOfSize)) {
          _tmpSize = null;
        } else {
          _tmpSize = _cursor.getLong(_cursorIndexOfSize);
        }
        _item_1.setSize(_tmpSize);
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        _item_1.setName(_tmpName);
        final String _tmpMd5;
        _tmpMd5 = _cursor.getString(_cursorIndexOfMd5);
        _item_1.setMd5(_tmpMd5);
        final String _tmpAuthorization;
        _tmpAuthorization = _cursor.getString(_cursorIndexOfAuthorization);
        _item_1.setAuthorization(_tmpAuthorization);
        final Integer _tmpExpires;
        if (_cursor.isNull(_cursorIndexOfExpires)) {
          _tmpExpires = null;
        } else {
          _tmpExpires = _cursor.getInt(_cursorIndexOfExpires);
        }
        _item_1.setExpires(_tmpExpires);
        final String _tmp_1;
        _tmp_1 = _cursor.getString(_cursorIndexOfSplitFiles);
        _item_1.setSplitFiles(__fileListConverters.stringToList(_tmp_1));
        final Integer _tmpProgress;
        if (_cursor.isNull(_cursorIndexOfProgress)) {
          _tmpProgress = null;
        } else {
          _tmpProgress = _cursor.getInt(_cursorIndexOfProgress);
        }
        _item_1.setProgress(_tmpProgress);
        final Float _tmpPercent;
        if (_cursor.isNull(_cursorIndexOfPercent)) {
          _tmpPercent = null;
        } else {
          _tmpPercent = _cursor.getFloat(_cursorIndexOfPercent);
        }
        _item_1.setPercent(_tmpPercent);
        final int _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfTaskStatus);
        _item_1.setTaskStatus(__statusConverters.intToStatus(_tmp_2));
        _result.add(_item_1);
      }
      return _result;
    } finally {
      // The cursor is closed and the query object released whether the mapping succeeds or throws.
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * One placeholder per status inside "in (...)", each value bound from the converter.
   */
  @Override
  public List<TaskInfoModel> getAllTaskWithStatus(final TaskStatus[] taskStatus) {
    // Returns rows whose status is one of the given values; a null array throws at the length read
    // below.
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("SELECT ");
    _stringBuilder.append("*");
    _stringBuilder.append(" FROM tasks where taskStatus IN (");
    // With an empty array the SQL ends in IN (), which SQLite accepts and which matches no row, so
    // the result is an empty list.
    final int _inputSize = taskStatus.length;
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    // Example: three statuses give IN (?,?,?), an argument count of 3, and bind indexes 1, 2 and
    // 3.
    final int _argCount = 0 + _inputSize;
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    for (TaskStatus _item : taskStatus) {
      _statement.bindLong(_argIndex, __statusConverters.statusToInt(_item));
      _argIndex ++;
    }
    __db.assertNotSuspendingTransaction();
    // Row mapping below mirrors getAll, one fresh model per row.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfTaskId = CursorUtil.getColumnIndexOrThrow(_cursor, "taskId");
      final int _cursorIndexOfCreateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "createTime");
      final int _cursorIndexOfUri = CursorUtil.getColumnIndexOrThrow(_cursor, "uri");
      final int _cursorIndexOfPath = CursorUtil.getColumnIndexOrThrow(_cursor, "path");
      final int _cursorIndexOfSize = CursorUtil.getColumnIndexOrThrow(_cursor, "size");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfMd5 = CursorUtil.getColumnIndexOrThrow(_cursor, "md5");
      final int _cursorIndexOfAuthorization = CursorUtil.getColumnIndexOrThrow(_cursor, "authorization");
      final int _cursorIndexOfExpires = CursorUtil.getColumnIndexOrThrow(_cursor, "expires");
      final int _cursorIndexOfSplitFiles = CursorUtil.getColumnIndexOrThrow(_cursor, "splitFiles");
      final int _cursorIndexOfProgress = CursorUtil.getColumnIndexOrThrow(_cursor, "progress");
      final int _cursorIndexOfPercent = CursorUtil.getColumnIndexOrThrow(_cursor, "percent");
      final int _cursorIndexOfTaskStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "taskStatus");
      final List<TaskInfoModel> _result = new ArrayList<TaskInfoModel>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final TaskInfoModel _item_1;
        _item_1 = new TaskInfoModel();
        final String _tmpTaskId;
        _tmpTaskId = _cursor.getString(_cursorIndexOfTaskId);
        _item_1.setTaskId(_tmpTaskId);
        final Long _tmpCreateTime;
        if (_cursor.isNull(_cursorIndexOfCreateTime)) {
          _tmpCreateTime = null;
        } else {
          _tmpCreateTime = _cursor.getLong(_cursorIndexOfCreateTime);
        }
        _item_1.setCreateTime(_tmpCreateTime);
        final String _tmpUri;
        _tmpUri = _cursor.getString(_cursorIndexOfUri);
        _item_1.setUri(_tmpUri);
        final String _tmp;
        _tmp = _cursor.getString(_cursorIndexOfPath);
        _item_1.setPath(__fileConverters.stringToFile(_tmp));
        final Long _tmpSize;
        if (_cursor.isNull(_cursorIndexOfSize)) {
          _tmpSize = null;
        } else {
          _tmpSize = _cursor.getLong(_cursorIndexOfSize);
        }
        _item_1.setSize(_tmpSize);
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        _item_1.setName(_tmpName);
        final String _tmpMd5;
        _tmpMd5 = _cursor.getString(_cursorIndexOfMd5);
        _item_1.setMd5(_tmpMd5);
        final String _tmpAuthorization;
        _tmpAuthorization = _cursor.getString(_cursorIndexOfAuthorization);
        _item_1.setAuthorization(_tmpAuthorization);
        final Integer _tmpExpires;
        if (_cursor.isNull(_cursorIndexOfExpires)) {
          _tmpExpires = null;
        } else {
          _tmpExpires = _cursor.getInt(_cursorIndexOfExpires);
        }
        _item_1.setExpires(_tmpExpires);
        final String _tmp_1;
        _tmp_1 = _cursor.getString(_cursorIndexOfSplitFiles);
        _item_1.setSplitFiles(__fileListConverters.stringToList(_tmp_1));
        final Integer _tmpProgress;
        if (_cursor.isNull(_cursorIndexOfProgress)) {
          _tmpProgress = null;
        } else {
          _tmpProgress = _cursor.getInt(_cursorIndexOfProgress);
        }
        _item_1.setProgress(_tmpProgress);
        final Float _tmpPercent;
        if (_cursor.isNull(_cursorIndexOfPercent)) {
          _tmpPercent = null;
        } else {
          _tmpPercent = _cursor.getFloat(_cursorIndexOfPercent);
        }
        _item_1.setPercent(_tmpPercent);
        final int _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfTaskStatus);
        _item_1.setTaskStatus(__statusConverters.intToStatus(_tmp_2));
        _result.add(_item_1);
      }
      return _result;
    } finally {
      // Cleanup runs in finally, so the query object goes back to the pool even on error.
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Looks up one task by taskId and returns null when none matches.
   */
  @Override
  public TaskInfoModel selectTaskInfo(final String taskId) {
    final String _sql = "SELECT * FROM tasks where taskId = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null taskId is bound as NULL; since NULL never equals anything in SQL, this always returns
    // null.
    if (taskId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, taskId);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfTaskId = CursorUtil.getColumnIndexOrThrow(_cursor, "taskId");
      final int _cursorIndexOfCreateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "createTime");
      final int _cursorIndexOfUri = CursorUtil.getColumnIndexOrThrow(_cursor, "uri");
      final int _cursorIndexOfPath = CursorUtil.getColumnIndexOrThrow(_cursor, "path");
      final int _cursorIndexOfSize = CursorUtil.getColumnIndexOrThrow(_cursor, "size");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfMd5 = CursorUtil.getColumnIndexOrThrow(_cursor, "md5");
      final int _cursorIndexOfAuthorization = CursorUtil.getColumnIndexOrThrow(_cursor, "authorization");
      final int _cursorIndexOfExpires = CursorUtil.getColumnIndexOrThrow(_cursor, "expires");
      final int _cursorIndexOfSplitFiles = CursorUtil.getColumnIndexOrThrow(_cursor, "splitFiles");
      final int _cursorIndexOfProgress = CursorUtil.getColumnIndexOrThrow(_cursor, "progress");
      final int _cursorIndexOfPercent = CursorUtil.getColumnIndexOrThrow(_cursor, "percent");
      final int _cursorIndexOfTaskStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "taskStatus");
      final TaskInfoModel _result;
      // Only the first row is mapped; any further rows the query returns are ignored.
      if(_cursor.moveToFirst()) {
        _result = new TaskInfoModel();
        final String _tmpTaskId;
        _tmpTaskId = _cursor.getString(_cursorIndexOfTaskId);
        _result.setTaskId(_tmpTaskId);
        final Long _tmpCreateTime;
        if (_cursor.isNull(_cursorIndexOfCreateTime)) {
          _tmpCreateTime = null;
        } else {
          _tmpCreateTime = _cursor.getLong(_cursorIndexOfCreateTime);
        }
        _result.setCreateTime(_tmpCreateTime);
        final String _tmpUri;
        _tmpUri = _cursor.getString(_cursorIndexOfUri);
        _result.setUri(_tmpUri);
        final String _tmp;
        _tmp = _cursor.getString(_cursorIndexOfPath);
        _result.setPath(__fileConverters.stringToFile(_tmp));
        final Long _tmpSize;
        if (_cursor.isNull(_cursorIndexOfSize)) {
          _tmpSize = null;
        } else {
          _tmpSize = _cursor.getLong(_cursorIndexOfSize);
        }
        _result.setSize(_tmpSize);
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        _result.setName(_tmpName);
        final String _tmpMd5;
        _tmpMd5 = _cursor.getString(_cursorIndexOfMd5);
        _result.setMd5(_tmpMd5);
        final String _tmpAuthorization;
        _tmpAuthorization = _cursor.getString(_cursorIndexOfAuthorization);
        _result.setAuthorization(_tmpAuthorization);
        final Integer _tmpExpires;
        if (_cursor.isNull(_cursorIndexOfExpires)) {
          _tmpExpires = null;
        } else {
          _tmpExpires = _cursor.getInt(_cursorIndexOfExpires);
        }
        _result.setExpires(_tmpExpires);
        final String _tmp_1;
        _tmp_1 = _cursor.getString(_cursorIndexOfSplitFiles);
        _result.setSplitFiles(__fileListConverters.stringToList(_tmp_1));
        final Integer _tmpProgress;
        if (_cursor.isNull(_cursorIndexOfProgress)) {
          _tmpProgress = null;
        } else {
          _tmpProgress = _cursor.getInt(_cursorIndexOfProgress);
        }
        _result.setProgress(_tmpProgress);
        final Float _tmpPercent;
        if (_cursor.isNull(_cursorIndexOfPercent)) {
          _tmpPercent = null;
        } else {
          _tmpPercent = _cursor.getFloat(_cursorIndexOfPercent);
        }
        _result.setPercent(_tmpPercent);
        final int _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfTaskStatus);
        _result.setTaskStatus(__statusConverters.intToStatus(_tmp_2));
      } else {
        // No matching row yields null instead of an empty model, so callers must check for null
        // before use.
        _result = null;
      }
      return _result;
    } finally {
      // The cursor and query object are released whether a model was found, none was, or mapping
      // threw.
      _cursor.close();
      _statement.release();
    }
  }
}
